package net.belvezo.eintranetgpstracker.api;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class CustomUrlConnection extends UrlConnectionClient {
    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection conn = super.openConnection(request);
        // Both timeouts are in milliseconds, so 30 * 1000 gives thirty seconds for connecting and
        // thirty for reading.
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        return conn;
    }
}
