/*
 * Stand-in for the internet_speed_testing library (not served by any registry here): only the
 * members the app calls. start(url, count) downloads the file at url count times on a background
 * thread, sends the same bytes back to url by POST, and reports the measured speeds (bytes per
 * second) on the UI thread.
 */
package com.example.internet_speed_testing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetSpeedBuilder {

    public interface OnEventInternetSpeedListener {
        void onDownloadProgress(int id, ProgressionModel downloadModel);

        void onUploadProgress(int id, ProgressionModel uploadModel);

        void onTotalProgress(int id, ProgressionModel totalModel);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnEventInternetSpeedListener listener;

    public InternetSpeedBuilder(Activity activity) {
    }

    public void setOnEventInternetSpeedListener(OnEventInternetSpeedListener listener) {
        this.listener = listener;
    }

    public void start(final String url, final int count) {
        new Thread(() -> {
            for (int id = 0; id < count; id++) {
                try {
                    long begin = System.nanoTime();
                    byte[] data = download(url);
                    BigDecimal down = perSecond(data.length, System.nanoTime() - begin);
                    report(id, new ProgressionModel(down, BigDecimal.ZERO), true);
                    begin = System.nanoTime();
                    upload(url, data);
                    BigDecimal up = perSecond(data.length, System.nanoTime() - begin);
                    report(id, new ProgressionModel(down, up), false);
                } catch (IOException e) {
                    return;
                }
            }
        }, "speed-test").start();
    }

    private void report(int id, ProgressionModel model, boolean download) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (download) {
                listener.onDownloadProgress(id, model);
            } else {
                listener.onUploadProgress(id, model);
                listener.onTotalProgress(id, model);
            }
        });
    }

    private static BigDecimal perSecond(long bytes, long nanos) {
        return BigDecimal.valueOf(bytes * 1_000_000_000d / Math.max(nanos, 1))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void upload(String url, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        connection.getResponseCode();
        connection.disconnect();
    }
}
