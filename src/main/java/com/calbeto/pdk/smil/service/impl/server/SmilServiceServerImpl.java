/*
 * Downloads SMIL XML for a release URL on one background thread, passes it to the injected
 * selector parser, and reports the outcome through the caller's callback. The outcome is onSuccess
 * with the playlist, onFailure with a PlayerException built from the playlist's custom data, or
 * onFailure with the thrown or parse error. Each get call creates its own cancel flag, shared by
 * the download and the returned registration. destroy stops the thread, and after that get reports
 * failure at once and returns a registration whose cancel does nothing.
 */
package com.calbeto.pdk.smil.service.impl.server;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.renderer.ISelectorParser;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.smil.service.api.shared.SMILServiceValue;

import java.net.URL;
import java.text.ParseException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class SmilServiceServerImpl implements SMILService, Lifecycle {

    public static final String DRM = "UNSUPPORTED_DRM";
    public static final String MANIFEST = "Manifest Error";
    /**
     * A single worker thread, so submitted downloads run one at a time in submit order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private final Downloader downloader = new Downloader();
    ISelectorParser selectorParser;

    @Inject
    public SmilServiceServerImpl(ISelectorParser selectorParser) {
        this.selectorParser = selectorParser;
    }

    @Override
    public CallbackRegistration get(final URL releaseURI, final Callback callback) {
        // The same flag goes to the downloader and to the registration's cancel, which is how a
        // caller's cancel reaches a download already in progress.
        final Downloader.CanCancel canCancel = new CanCancelDefaultImpl();
        final CallbackRegistration callbackRegistration;

        // After destroy the executor would reject a submitted task, so the failure is sent through
        // the callback instead.
        if (executor.isShutdown() || executor.isTerminated()) {
            callback.onFailure(new Throwable("cannot parse smil because service thread is shutdown"));
            callbackRegistration = new CallbackRegistration() {
                @Override
                public void cancel() {}
            };
        } else {
            executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    final String xml;
                    try {
                        xml = downloader.get(releaseURI, canCancel);

                        // The parser answers through exactly one of these handlers; an error
                        // playlist is still a completed parse and is mapped by getPlayerException.
                        selectorParser.parseAsync(xml, releaseURI.toString(), new ISelectorParser.ICallback() {
                            @Override
                            public void onComplete(Playlist playlist) {
                                if (playlist.isError()) {
                                    callback.onFailure(getPlayerException(playlist));
                                } else {
                                    callback.onSuccess(new SMILServiceValue(playlist, releaseURI));
                                }
                            }

                            @Override
                            public void onFail(Playlist playlist) {
                                // The playlist is ignored here; the message carries the whole
                                // downloaded XML, and the error offset is always 0.
                                callback.onFailure(new ParseException(String.format("Failed to parse Smil XML: %s", xml), 0));
                            }
                        });
                    } catch (CancellationException e) {
                        // cancelled downloads are dropped silently
                    } catch (Exception e) {
                        callback.onFailure(e);
                        // Rethrown after notifying, so the exception is also stored in the Future
                        // that submit returns, which this method does not keep.
                        throw e;
                    }

                    return null;
                }
            });

            callbackRegistration = new CallbackRegistration() {
                @Override
                public void cancel() {
                    // The flag is set first so the download can stop, then onCancelled is reported
                    // with a null playlist.
                    canCancel.cancel();
                    callback.onCancelled(new SMILServiceValue(null, releaseURI));
                }
            };
        }

        return callbackRegistration;

    }

    /**
     * Category 3 for UNSUPPORTED_DRM, otherwise 1, and the extra code is the parsed responseCode,
     * or 0 when it is missing or empty. A responseCode that is not numeric makes parseInt throw
     * NumberFormatException. For example, an exception of null with code "404" gives "SMIL error:
     * response code 404", and an exception of "Foo" with code "500" gives "SMIL error: Foo,
     * response code 500" with extra code 500.
     */
    private PlayerException getPlayerException(Playlist playlist) {
        String responseCode = playlist.getCustomDataValue("responseCode");
        String exceptionName = playlist.getCustomDataValue("exception");
        int playerExtraCode = 0;
        if (responseCode != null && !responseCode.isEmpty()) {
            playerExtraCode = Integer.parseInt(responseCode);
        }

        PlayerException e;
        if (DRM.equals(exceptionName)) {
            String playerExceptionMessage = "UNSUPPORTED_DRM error";
            e = new PlayerException(playerExceptionMessage, null, exceptionName, 3, playerExtraCode);
        } else if (MANIFEST.equals(exceptionName)) {
            String exceptionDescription = playlist.getCustomDataValue("exceptionDescription");
            String playerExceptionMessage = "Manifest Error " + exceptionDescription;
            e = new PlayerException(playerExceptionMessage, null, exceptionName, 1, playerExtraCode);
        } else {
            String playerExceptionMessage = "SMIL error: " +
                    (exceptionName != null ? exceptionName : "") +
                    (exceptionName != null && responseCode != null ? ", " : "") +
                    (responseCode != null ? "response code " + responseCode : "");
            e = new PlayerException(playerExceptionMessage, null, exceptionName, 1, playerExtraCode);
        }

        return e;
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void destroy() {
        // Stops new tasks, gives queued downloads up to 60 seconds to finish, then interrupts
        // them; an interrupt while waiting also forces shutdownNow.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    private static class CanCancelDefaultImpl implements Downloader.CanCancel {
        /**
         * Atomic because cancel runs on the caller's thread while the downloader polls the flag on
         * the executor thread.
         */
        private AtomicBoolean isCanceled = new AtomicBoolean(false);

        @Override
        public void cancel() {
            isCanceled.set(true);
        }

        @Override
        public boolean isCanceled() {
            return isCanceled.get();
        }
    }
}
