/*
 * Sends stored positions to the server and removes each one the server accepts. Each intent
 * triggers one pass: it loads every stored position as a lazy list, builds an API helper from the
 * saved subdomain, user id and device id, then uploads the positions one at a time with blocking
 * calls. Accepted positions are deleted, failed ones stay for a later pass, and every attempt is
 * reported with a local broadcast.
 */
package net.belvezo.eintranetgpstracker.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.greenrobot.dao.query.LazyList;

import java.io.IOException;

import net.belvezo.eintranetgpstracker.R;
import net.belvezo.eintranetgpstracker.api.ServerApiHelper;
import net.belvezo.eintranetgpstracker.bo.OkResponse;
import net.belvezo.eintranetgpstracker.bo.ServerResponse;
import net.belvezo.eintranetgpstracker.dao.Position;
import net.belvezo.eintranetgpstracker.storage.DatabaseManager;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

import retrofit2.Call;
import retrofit2.Response;

public class UploadToServerService extends IntentService {

    public static final String TAG = UploadToServerService.class.getSimpleName();

    /**
     * These values are sent under EXTRA_RESULT; EXTRA_MESSAGE carries a readable error text only
     * with failures.
     */
    public static final int UPLOAD_RESULT_OK = 1;
    public static final int UPLOAD_RESULT_FAILED = 2;

    public static final String EXTRA_MESSAGE = TAG + ".message";
    public static final String EXTRA_RESULT = TAG + ".result";

    public static final String UPLOAD_BROADCAST_ACTION = "net.belvezo.location.UPLOAD";

    private ServerApiHelper apiHelper;

    /**
     * The name argument is ignored; the worker thread is always named after TAG.
     */
    public UploadToServerService( String name ) {
        super( TAG );
    }

    public UploadToServerService() {
        this( TAG );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        upload();
    }

    private void upload() {
        if ( !isSomethingToUpload() ) {
            Log.w( TAG, "nothing to upload" );
        }

        LazyList<Position> positions = DatabaseManager.getInstance( getApplicationContext() ).selectAllPositions();
        if ( positions == null ) {
            Log.e( TAG, "database returned null instead of position list" );
        } else {
            // Built on every pass, so changed preferences take effect on the next upload; an
            // IllegalArgumentException from ServerApiHelper is not caught here.
            buildApiHelper();

            for ( Position pos : positions ) {
                // Deleting only after success keeps a position stored when the server rejects it
                // or the request fails.
                if ( uploadPosition( pos ) ) {
                    DatabaseManager.getInstance( getApplicationContext() ).deletePosition( pos );
                }
            }

            //close the lazy list
            positions.close();
        }
    }

    private void buildApiHelper() {
        String subdomain = PreferencesManager.loadSubdomain( getApplicationContext() );
        String userId = PreferencesManager.loadUserId( getApplicationContext() );
        String deviceId = PreferencesManager.loadDeviceId( getApplicationContext() );
        apiHelper = new ServerApiHelper( subdomain, userId, deviceId );
    }

    private boolean isSomethingToUpload() {
        return DatabaseManager.getInstance( getApplicationContext() ).positionCount() > 0;
    }

    private boolean uploadPosition( final Position position ) {
        Log.i( TAG, "uploading: " + position.getCreated() );

        // execute runs the request on this worker thread and blocks until a reply or a failure.
        Call<ServerResponse> uploadCall = apiHelper.uploadPosition( position );
        try {
            Response<ServerResponse> response = uploadCall.execute();
            // Success needs an HTTP 2xx status, a non-null body and a body Jackson turned into
            // OkResponse, meaning num 0; an ErrorResponse falls through to the failure path.
            if ( response.isSuccessful() && response.body() != null ) {
                ServerResponse responseBody = response.body();
                if ( responseBody instanceof OkResponse ) {
                    sendBroadcastUpdate( UPLOAD_RESULT_OK, null );
                    return true;
                }
            }
        } catch ( IOException e ) {
            // Network and parsing failures are only printed, so they end in a failed broadcast and
            // a false result just like a rejected upload.
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        sendBroadcastUpdate( UPLOAD_RESULT_FAILED, getApplicationContext().getString( R.string.error_message_unable_to_send_to_server ) );
        return false;
    }

    /**
     * Sends a broadcast with the result of an upload
     */
    public void sendBroadcastUpdate( int uploadResult, String message ) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // UPLOAD_BROADCAST_ACTION receive it.
        Intent broadcastIntent = new Intent( UPLOAD_BROADCAST_ACTION );
        broadcastIntent.putExtra( EXTRA_RESULT, uploadResult );
        if ( message != null ) {
            broadcastIntent.putExtra( EXTRA_MESSAGE, message );
        }

        LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast( broadcastIntent );
    }
}
