/*
 * Builds a Retrofit client whose host is the configured subdomain under a fixed base domain, then
 * turns stored positions into upload calls that also carry the user and device ids the helper
 * holds. The client is built once in the constructor and reused for every call, so a new subdomain
 * needs a new helper.
 */
package net.belvezo.eintranetgpstracker.api;

import android.net.Uri;

import net.belvezo.eintranetgpstracker.bo.ServerResponse;
import net.belvezo.eintranetgpstracker.dao.Position;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServerApiHelper {

    private String subdomain;
    private String userId;
    private String deviceId;

    private ServerApi mApi;

    public ServerApiHelper( String subdomain, String userId, String deviceId ) throws IllegalArgumentException {
        this.subdomain = subdomain;
        this.userId = userId;
        this.deviceId = deviceId;
        buildApi();
    }

    private void buildApi() throws IllegalArgumentException {
        String url;
        try {
            Uri baseUri = Uri.parse( "https://gpsservice.example" );
            url = baseUri.buildUpon().authority( subdomain + "." + baseUri.getAuthority() ).build().toString();
        } catch ( Exception e ) {
            // Any failure while forming the URL surfaces as the IllegalArgumentException the
            // constructor declares.
            throw new IllegalArgumentException( e.getMessage(), e );
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl( url )
                .addConverterFactory( JacksonConverterFactory.create() )
                .build();
        mApi = retrofit.create( ServerApi.class );
    }

    public Call<ServerResponse> uploadPosition( Position position ) {
        // The timestamp is the creation time in epoch milliseconds, so the position must have a
        // non-null creation date.
        return mApi.uploadPosition( position.getLatitude(), position.getLongitude(), position.getCreated().getTime(), userId, deviceId );
    }

}
