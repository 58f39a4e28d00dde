package com.calbeto.pdk.smil.service.impl.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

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

    /**
     * The document at the URL; throws CancellationException when it was cancelled meanwhile.
     */
    public String get(URL url, CanCancel canCancel) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    if (canCancel.isCanceled()) {
                        throw new CancellationException("download of " + url + " cancelled");
                    }
                    out.write(buffer, 0, read);
                }
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
