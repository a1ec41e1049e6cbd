package net.belvezo.eintranetgpstracker.api;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.belvezo.eintranetgpstracker.Constants;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class CustomUrlConnection extends UrlConnectionClient {
    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection conn = super.openConnection(request);
        // Both timeouts are in milliseconds: thirty seconds for connecting and thirty for reading.
        conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
        conn.setReadTimeout(Constants.READ_TIMEOUT);
        return conn;
    }
}
