/*
 * setServerState picks the gateway base URL, kept in a volatile static so a change on one thread
 * reaches later posts on others. post builds the URL and UTF-8 body on the caller's thread, then
 * starts a new thread for each call. That thread opens the connection, sends the body and reads
 * the reply. It then calls the listener exactly once with a UAResult and either the body or null.
 */
package com.daldavel.module.useracquisition;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts JSON to the UA gateway of the current server state on a background thread; the listener
 * is called on that thread.
 */
public class UserAcquisitionNetwork {

    private static final Logger logger = LoggerGroup.createLogger("UserAcquisitionNetwork");

    /**
     * Read once at the start of each post, so a change affects only later calls.
     */
    private static volatile String gateway = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;

    public interface OnRequestNetworkTaskListener {
        void onRequestNetworkTaskListener(UAResult result, String responseString);
    }

    public static void setServerState(ModuleManager.ServerState serverState) {
        switch (serverState) {
            case SANDBOX:
                gateway = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER;
                break;
            case STAGING:
                gateway = Constants.Network.Gateway.GATEWAY_STAGING_SERVER;
                break;
            // The default branch also covers LIVE.
            default:
                gateway = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;
                break;
        }
    }

    /**
     * A 2xx answer gives a success result with the body; any other status gives BAD_RESPONSE and
     * a failed connection NETWORK_NOT_AVAILABLE, both with a null body.
     */
    public static void post(Constants.Network.Gateway.REQUEST_NETWORK_API api, JSONObject json, OnRequestNetworkTaskListener listener) {
        // The URL and body are built before the thread starts, so a later setServerState cannot
        // alter this request. For example, REQUEST_USER on the live gateway gives that gateway's
        // URL followed by /user.
        final String url = gateway + "/" + api.getValue();
        final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UAResult result;
                String responseString = null;
                HttpURLConnection conn = null;
                try {
                    logger.d("[UserAcquisitionNetwork] post " + url + " : " + json);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(Constants.Network.TIMEOUT);
                    conn.setReadTimeout(Constants.Network.TIMEOUT);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(body);
                    // Closing the output stream ends the request body before the response is read.
                    os.close();

                    int status = conn.getResponseCode();
                    // Integer division keeps only the hundreds digit: 200 and 204 give 2, 301
                    // gives 3, and 404 gives 4.
                    if (status / 100 == 2) {
                        responseString = read(conn.getInputStream());
                        result = new UAResult(UserAcquisition.USER_ACQUISITION_RESULT_OK, "OK");
                    } else {
                        // Error bodies are not read; the status line goes into the message
                        // instead, for example HTTP 404 Not Found.
                        result = new UAResult(UserAcquisition.USER_ACQUISITION_BAD_RESPONSE, "HTTP " + status + " " + conn.getResponseMessage());
                    }
                } catch (IOException e) {
                    // Timeouts after 15 seconds, unknown hosts and failed reads are all
                    // IOExceptions and land here with a null body.
                    result = new UAResult(UserAcquisition.USER_ACQUISITION_NETWORK_NOT_AVAILABLE, e.toString());
                } finally {
                    // disconnect runs on every path, including after a failed read.
                    if (conn != null)
                        conn.disconnect();
                }
                logger.d("[UserAcquisitionNetwork] " + url + " : " + result + ", " + responseString);
                listener.onRequestNetworkTaskListener(result, responseString);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // Bytes are collected first and decoded once, so a multibyte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
