/*
 * Posts one JSON object holding the consent, the given id and the choice time to the URL from
 * resources, starting a new named thread for each call. A 2xx status schedules the listener on the
 * main looper. Any other status or any exception is only logged, so a missing callback is the
 * caller's only sign that the upload failed.
 */
package com.bradero.gdpr.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradero.gdpr.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the consent record to the consent backend (R.string.gdpr_backend_url) off the main
 * thread; the listener is called on the main thread, and only when the backend took the record.
 */
public class GDPRBackendUploader {
    private static final String TAG = GDPRBackendUploader.class.getSimpleName();

    public interface OnUpdateComplete {
        void onUpdateComplete();
    }

    public static void updateConsent(final boolean consent, final String smId, final String optionTime, Context context, final OnUpdateComplete listener) {
        // Read on the calling thread before the worker starts, so the worker needs only the URL
        // string and not the context.
        final String url = context.getString(R.string.gdpr_backend_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("consent", consent);
                    body.put("sm_id", smId);
                    body.put("option_time", optionTime);

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each of the connect and read phases gives up after 10000 ms, and the timeout
                    // exception ends in the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // try-with-resources closes the stream even when the write throws.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and blocks until the status line arrives.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    Log.d(TAG, "Consent upload answered " + code);

                    // Integer division keeps only the status class: 204 / 100 is 2 and calls the
                    // listener, while 302 / 100 is 3 and is ignored.
                    if (code / 100 == 2) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdateComplete();
                            }
                        });
                    }
                } catch (Exception e) {
                    // JSON, URL and I/O errors all end here, and the listener is not called.
                    Log.e(TAG, "Consent upload failed", e);
                }
            }
        }, "gdpr-backend-uploader").start();
    }
}
