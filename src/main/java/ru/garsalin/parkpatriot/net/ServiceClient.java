/*
 * Sends a GET or a form POST on a new thread for each request, parses the body into a Jackson tree
 * and hands the result or the failure to the callback through a main-looper handler. getJson and
 * postJson put the service base before a path, while getJsonByUrl takes a full address; every
 * route ends in requestJson. Requests share nothing but that handler, so their callbacks may
 * arrive in any order.
 */
package ru.garsalin.parkpatriot.net;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import ru.garsalin.parkpatriot.utils.Callback;

/**
 * JSON requests to the service and other servers. The request runs off the main thread; the
 * callback runs on it. An HTTP error status surfaces as the FileNotFoundException that
 * HttpURLConnection throws. A request with a form body is a POST, so that what it carries, such
 * as a password, stays out of the address.
 */
public class ServiceClient {
    private static final String SERVICE_URL = "http://portal.fairground.example/service/";

    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void getJson(String path, Callback<JsonNode> callback) {
        getJsonByUrl(SERVICE_URL + path, callback);
    }

    public static void postJson(String path, String form, Callback<JsonNode> callback) {
        requestJson(SERVICE_URL + path, form, callback);
    }

    public static void getJsonByUrl(String url, Callback<JsonNode> callback) {
        requestJson(url, null, callback);
    }

    /**
     * A null form makes a GET; any non-null form, even an empty one, makes a POST. The form must
     * already be URL-encoded, since it is sent as given.
     */
    private static void requestJson(final String url, final String form, final Callback<JsonNode> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonNode data = null;
                Throwable error = null;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    if (form != null) {
                        // Asking for output turns HttpURLConnection's GET into a POST; the header
                        // has to be set before the output stream opens the request.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(form.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        data = new ObjectMapper().readTree(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final JsonNode result = data;
                final Throwable failure = error;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                            return;
                        }
                        // An exception thrown by onSuccess is passed to onError, so a callback may
                        // see onError after its own success handler has partly run.
                        try {
                            callback.onSuccess(result);
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                });
            }
        }).start();
    }
}
