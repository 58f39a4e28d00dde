package com.calbeto.pdk.smil.service.impl.server;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CancellationException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the document of a release URL.
 */
public class Downloader {

    /**
     * Lets the caller stop a download.
     */
    public interface CanCancel {
        void cancel();

        boolean isCanceled();
    }

    private final OkHttpClient client = new OkHttpClient();

    /**
     * The document at the URL; throws CancellationException when it was cancelled meanwhile.
     */
    public String get(URL url, CanCancel canCancel) throws IOException {
        Call call = client.newCall(new Request.Builder().url(url).build());
        try (Response response = call.execute()) {
            if (canCancel.isCanceled()) {
                throw new CancellationException("download of " + url + " cancelled");
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }
}
