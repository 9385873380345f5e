package ru.garsalin.parkpatriot.net;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;

import ru.garsalin.parkpatriot.utils.Callback;

/**
 * JSON requests to the service and other servers. The request runs off the main thread; the
 * callback runs on it. An HTTP error status surfaces as the FileNotFoundException that
 * HttpURLConnection throws.
 */
public class ServiceClient {
    private static final String SERVICE_URL = "http://portal.fairground.example/service/";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void getJson(String path, Callback<JsonNode> callback) {
        getJsonByUrl(SERVICE_URL + path, callback);
    }

    public static void getJsonByUrl(final String url, final Callback<JsonNode> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonNode data = null;
                Throwable error = null;
                try {
                    InputStream in = new URL(url).openConnection().getInputStream();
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
