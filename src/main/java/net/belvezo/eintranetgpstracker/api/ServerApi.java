/*
 * Declares the one GET request that reports a position to the server; every value travels as a
 * query parameter and the JSON reply is turned into a ServerResponse subtype.
 */
package net.belvezo.eintranetgpstracker.api;

import net.belvezo.eintranetgpstracker.bo.ServerResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerApi {

    @GET( "/gps.php" )
    Call<ServerResponse> uploadPosition( @Query( "lat" ) double latitude,
                                                 @Query( "long" ) double longitude,
                                                 @Query( "ts" ) long timestamp,
                                                 @Query( "idUser" ) String userId,
                                                 @Query( "idPhone" ) String deviceId );

}
