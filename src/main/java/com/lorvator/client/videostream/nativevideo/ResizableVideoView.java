/*
 * Wraps the platform video view so playback reports analytics and can run IMA ads in front of the
 * content. The caller supplies page and package identifiers, the video source and an ad tag.
 * start() and onPrepared() send a play metric and build a pausable countdown timer spanning the
 * video's duration. That timer's ticks send the quartile progress metrics and a single "watched"
 * metric. pause(), suspend() and stopPlayback() each send a stop metric at the current position.
 * setAdContainer() creates an ads loader and requests ads; AdListener receives the ads manager and
 * starts it, and a second VideoView inside the container plays each ad before content is shown and
 * started again.
 */
package com.lorvator.client.videostream.nativevideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorvator.client.R;
import com.lorvator.client.metrics.MetricParams;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.metrics.VideoMetricManager;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Map;

/**
 * Metric state lives in fields shared by the lifecycle overrides and by the timer's anonymous
 * subclass, so the call order of start, pause, resume and cancel decides what gets sent.
 */
public class ResizableVideoView extends VideoView {

    private static final String TAG = ResizableVideoView.class.getSimpleName();
    /**
     * Each timer tick adds this many milliseconds of watch time, so reaching 30000 ms takes 60
     * ticks.
     */
    private static final long TIMER_VIDEO_TRACKING_STEP = 500L;
    private final int videoWatchPercentStep = 25;
    //In order to avoid sending duplicate metrics
    private boolean isWatchedVideoMetricSent;
    private int sendPercent = 0;
    /**
     * Replaced on every setAdContainer call; the previous loader has its listeners removed first.
     */
    AdsLoader adsLoader;
    VideoView advertisementPlayer;
    AdListener adListener;
    private AdsManager adsManager;
    private String adTagUrl;
    private ViewGroup adContainer;
    /**
     * Set and cleared only by the VideoAdPlayer's pauseAd and resumeAd; while true, content
     * progress is reported as not ready.
     */
    boolean isAdPaused;
    /**
     * True from ad completion until the next playAd, and makes getAdProgress report a position
     * past the ad's end.
     */
    boolean isCompleteCurrentAd;
    private AvailablePage mPage;
    private ArticlePackage mArticlePacakge;
    /**
     * Created lazily by startTrackingMetrics and dropped by cancelTimer, so quartile flags held
     * inside it last only as long as that instance.
     */
    private CountDownPauseTimer timer;
    /**
     * Holds the last source given to any setter; startTrackingMetrics calls toString on it, so a
     * path or URI must be set before start.
     */
    private Uri mUri;
    /**
     * Read by startTrackingMetrics to skip timer creation while a pause is in effect.
     */
    private boolean mIsPaused;
    //After 30(seconds) sending the video as watched
    private int totalVideoWatchProgressMillis;

    public ResizableVideoView(Context context) {
        super(context);
        // init has an empty body, so construction adds no state beyond the field defaults.
        init();
    }

    public ResizableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the page and package for resizable view.
     */
    public void setPageAndPackage(final AvailablePage page, final ArticlePackage articlePackage){
        mPage = page;
        mArticlePacakge = articlePackage;
        if(mPage != null && mArticlePacakge != null){
            final String primaryKeyArticle = mArticlePacakge.getRemotePrimaryKey();
            final String mediaFilterPage = mPage.getMediaFilter();
            Log.v(TAG, TAG + " jj primary article " + primaryKeyArticle + " media filter " + mediaFilterPage);
        }
    }

    @Override
    public void setVideoPath(final String path) {
        super.setVideoPath(path);
        // Keeps mUri in step with the source so metrics name the same video whichever setter was
        // used.
        mUri = Uri.parse(path);
    }

    @Override
    public void setVideoURI(final Uri uri) {
        super.setVideoURI(uri);
        mUri = uri;

    }

    /**
     * Sets the ad tag url.
     */
    public void setAdTagUrl(final String adTagUrl) {
        // Read when setAdContainer builds its request, so it must be set before that call.
        this.adTagUrl = adTagUrl;
    }

    @Override
    public void setVideoURI(final Uri uri, final Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        mUri = uri;

    }

    private void init(){

    }

    /**
     * Pausing the timer stops watch time and percentages from advancing until resume or start
     * resumes it.
     */
    @Override
    public void pause() {
        super.pause();
        mIsPaused = true;
        if(timer != null){
            timer.pause();
        }
        final double instantSecs = getCurrentPosition() / 1000d;
        Log.v(TAG, TAG + " jj mm pause totalVideoWatchProgressMillis " + instantSecs);
        // Sent with isEnd false, so the metric carries the current position in seconds.
        trackVideoStopMetric(false);
    }

    @Override
    public void suspend() {
        cancelTimer();
        final double instantSecs = getCurrentPosition() / 1000d;
        Log.v(TAG, TAG + " jj mm suspend totalVideoWatchProgressMillis " + instantSecs);
        // Sent before super.suspend() so the position is read while the underlying player still
        // exists.
        trackVideoStopMetric(false);
        super.suspend();
    }

    /**
     * As with suspend, the stop metric is sent before the superclass tears the player down.
     */
    @Override
    public void stopPlayback() {
        cancelTimer();
        final double instantSecs = getCurrentPosition() / 1000d;
        Log.v(TAG, TAG + " jj mm stopPlayback totalVideoWatchProgressMillis " + instantSecs);
        trackVideoStopMetric(false);
        super.stopPlayback();
    }

    /**
     * Sends the video stop metric at the current position, or at the end of the video when complete.
     */
    public void trackVideoStopMetric(boolean isEnd){
        final double instantSecs = isEnd ? getDuration()/1000d : getCurrentPosition() /1000d;
        Log.d(TAG, TAG + " jj mm trackVideoStopMetric instantSecs " + instantSecs);

        MetricsUtils.syncMetric(MetricParamsFactory.forVideoStop(mPage != null ? mPage.getRemoteId() : null,
                        mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                        String.valueOf(mUri),
                        instantSecs,
                        mArticlePacakge != null ? mArticlePacakge.getMetaName() : null)
        );
    }

    @Override
    public void resume() {
        super.resume();
        // Clears the pause flag so a later startTrackingMetrics may create a timer.
        mIsPaused = false;
        if(timer != null){
            timer.resume();
        }
    }

    @Override
    public void start() {
        super.start();
        // Runs before mIsPaused is cleared, so after a pause the tracking call sends the play
        // metric but skips timer creation, and the existing timer is resumed below instead.
        startTrackingMetrics();
        mIsPaused = false;
        if(timer != null){
            timer.resume();
        }
    }

    /**
     * Sends a play metric at the current position, then creates the progress timer once per
     * instance. It does nothing unless the isFakeCallMethod check is false and the duration is
     * above zero, so calls made before the media reports a length send nothing.
     */
    private void startTrackingMetrics() {
        Log.v(TAG, TAG + " jj video callback start duration " + getDuration() + "is playing " + isPlaying());
        if (!VideoMetricManager.isFakeCallMethod("surfaceChanged", "onResume") && getDuration() > 0) {
            final MetricParams metricParams = MetricParamsFactory.forVideoPlay(mPage != null ? mPage.getRemoteId() : null,
                    mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                    mUri.toString(),
                    getCurrentPosition() /1000d,
                    mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
            );
            MetricsUtils.syncMetric(metricParams);
            Log.v(TAG, TAG + " jj mm startTrackingMetrics forVideoPlay start duration " + getDuration() + " playing position " + getCurrentPosition() /1000d);
            // The timer is only built when a package is set and playback is not paused.
            if(mArticlePacakge != null && !mIsPaused){
                Log.v(TAG, TAG + " jj video duration " + (getDuration() / 1000d));
                final double duration = (getDuration() / 1000d);
                if(duration > 0d){
                    if(timer == null){
                        // The timer spans the whole duration in milliseconds and ticks every 500
                        // ms.
                        timer = new CountDownPauseTimer(getDuration(), TIMER_VIDEO_TRACKING_STEP, true) {

                            // Each flag makes its quartile metric fire at most once per timer
                            // instance; restart clears them.
                            boolean isSent25 = false, isSent50 = false, isSent75 = false,
                                    isSent100 = false;

                            @Override
                            public void onTick(long millisUntilFinished) {
                                Log.e(TAG, TAG + " jj timer onTick millisUntilFinished : " + millisUntilFinished + " time passed percent : " + timePassedPercent() + " totalVideoWatchProgressMillis : " + totalVideoWatchProgressMillis);
                                // Accumulates across pauses and timer instances because the total
                                // is an outer field that cancelTimer does not reset.
                                totalVideoWatchProgressMillis += TIMER_VIDEO_TRACKING_STEP;
                                // isWatchedVideoMetricSent is never cleared in this class, so the
                                // watched metric goes out at most once per view instance, here
                                // after 60 ticks of 500 ms.
                                if (!isWatchedVideoMetricSent && totalVideoWatchProgressMillis >= 30000){
                                    isWatchedVideoMetricSent = true;
                                    MetricsUtils.syncMetric(MetricParamsFactory.forVideoWatched(mPage != null ? mPage.getRemoteId() : null,
                                            mArticlePacakge.getRemotePrimaryKey(),
                                            mArticlePacakge.getDeepLinkUrl(),
                                            30L,
                                            mArticlePacakge != null ? mArticlePacakge.getMetaName() : null)
                                    );
                                }
                                // Matches only when timePassedPercent returns exactly 25, 50, 75
                                // or 100; other values send nothing.
                                switch (timePassedPercent()){
                                    case 25:
                                        if(!isSent25){
                                            Log.w(TAG, TAG + " jj timer onTick sending 25");
                                            isSent25 = true;
                                            final MetricParams params = MetricParamsFactory.forVideoProgress(
                                                    mPage != null ? mPage.getRemoteId() : null,
                                                    mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                                                    mUri.toString(),
                                                    25,
                                                    mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
                                                            );
                                            MetricsUtils.syncMetric(params);

                                        }
                                        break;
                                    case 50:
                                        if(!isSent50){
                                            Log.w(TAG, TAG + " jj timer onTick sending 50");
                                            isSent50 = true;
                                            final MetricParams params = MetricParamsFactory.forVideoProgress(
                                                    mPage != null ? mPage.getRemoteId() : null,
                                                    mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                                                    mUri.toString(),
                                                    50,
                                                    mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
                                            );
                                            MetricsUtils.syncMetric(params);

                                        }
                                        break;
                                    case 75:
                                        if(!isSent75){
                                            Log.w(TAG, TAG + " jj timer onTick sending 75");
                                            isSent75 = true;
                                            final MetricParams params = MetricParamsFactory.forVideoProgress(
                                                    mPage != null ? mPage.getRemoteId() : null,
                                                    mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                                                    mUri.toString(),
                                                    75,
                                                    mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
                                            );
                                            MetricsUtils.syncMetric(params);

                                        }
                                        break;
                                    case 100:
                                        if(!isSent100){
                                            Log.w(TAG, TAG + " jj timer onTick sending 100");
                                            isSent100 = true;
                                            final MetricParams params = MetricParamsFactory.forVideoProgress(
                                                    mPage != null ? mPage.getRemoteId() : null,
                                                    mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                                                    mUri.toString(),
                                                    100,
                                                    mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
                                            );
                                            MetricsUtils.syncMetric(params);

                                        }
                                        break;
                                }

                            }

                            @Override
                            public void restart() {
                                super.restart();
                                sendPercent = 0;
                                totalVideoWatchProgressMillis = 0;
                                isSent25 = isSent50 = isSent75 = isSent100 = false;
                                ResizableVideoView.this.timer.create().resume();
                            }

                            @Override
                            public void onFinish() {
                                Log.e(TAG, TAG + " jj timer onFinish");
                                // Cancelled first so no further ticks arrive while the final
                                // metrics are sent.
                                ResizableVideoView.this.timer.cancel();
                                // Covers videos that end before 30 seconds of ticks accumulate;
                                // the watched metric then carries the duration in whole seconds,
                                // so 20500 ms gives 20.
                                if(!isWatchedVideoMetricSent){
                                    isWatchedVideoMetricSent = true;
                                    // Stays -1 if reading the duration throws, so the metric is
                                    // still sent.
                                    int durationTaking = -1;
                                    try{
                                        durationTaking = ResizableVideoView.this.getDuration() / 1000;
                                    }catch(Exception durationTakingException){
                                        Log.e(TAG, TAG + " onFinish durationTakingException ");
                                    }

                                    MetricsUtils.syncMetric(MetricParamsFactory.forVideoWatched(mPage != null ? mPage.getRemoteId() : null,
                                            mArticlePacakge.getRemotePrimaryKey(),
                                            mArticlePacakge.getDeepLinkUrl(),
                                            durationTaking,
                                            mArticlePacakge != null ? mArticlePacakge.getMetaName() : null)
                                    );
                                }
                                // Guarantees a final progress metric if the 100 case never matched
                                // exactly; it sends whatever timePassedPercent returns at this
                                // point.
                                if(!isSent100){
                                    Log.w(TAG, TAG + " jj timer onTick sending 100");
                                    isSent100 = true;
                                    final MetricParams params = MetricParamsFactory.forVideoProgress(
                                            mPage != null ? mPage.getRemoteId() : null,
                                            mArticlePacakge != null ? mArticlePacakge.getRemotePrimaryKey() : null,
                                            mUri.toString(),
                                            timePassedPercent(),
                                            mArticlePacakge != null ? mArticlePacakge.getMetaName() : null
                                    );
                                    MetricsUtils.syncMetric(params);

                                }
                                try{
                                    // If the player is still playing at the end, the timer
                                    // restarts; any exception from the check is logged and the
                                    // timer stays cancelled.
                                    if(ResizableVideoView.this.isPlaying()){
                                        restart();
                                    }
                                }catch(Exception isPlayingCheckException){
                                    isPlayingCheckException.printStackTrace();
                                    Log.w(TAG, TAG + " isPlayingCheckException occured while restart player in onFinish.");
                                }


                            }
                        }.create();
                    }
                }else{
                    timer.resume();
                }
            }

        }else{
            Log.w(TAG, TAG + " mArticlePacakge has not been set. Set for metrics available");
        }
    }

    //Removing timer object
    public void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts tracking metrics once the video is prepared.
     */
    public void onPrepared() {
        Log.v(TAG, TAG + " jj onPrepared time duration " + getDuration());
        startTrackingMetrics();
    }

    /**
     * Pausing ima ads if posible.
     */
    public void pauseAdsLifecycle(){
        if(!isAdPaused){
            if(adsManager != null){
                adsManager.pause();
            }else{
                Log.d(TAG, TAG + " jj ads pauseAdsLifecycle adsManager is null");
            }
        }
    }

    /**
     * Resuming ima ads if posible.
     */
    public void resumeAdsLifecycle(){
        // Resumes only when an ad was paused through pauseAd; with no manager it just logs.
        if(isAdPaused){
            if(adsManager != null){
                adsManager.resume();
            }else{
                Log.d(TAG, TAG + " jj ads resumeAdsLifecycle adsManager is null");
            }
        }
    }

    /**
     * Setting ad container, preparing adsloader from ima sdk and requesting ads.
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
        advertisementPlayer = (VideoView) adContainer.findViewById(R.id.advertisementPlayer);
        final ArrayList<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
        advertisementPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, TAG + " jj ads completed");
                // Marks the ad complete before notifying callbacks so progress queries made during
                // onEnded already report the end.
                isCompleteCurrentAd = true;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                    callback.onEnded();
                }
                hideAdPlayerContainer();
                showContentPlayer();
                // Starting content goes through the overridden start, so the play metric and
                // tracking follow the ad.
                start();
            }
        });
        advertisementPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                    callback.onError();
                }
                // Returning false leaves the error unhandled by this listener, so VideoView's own
                // error handling still runs.
                return false;
            }
        });

        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings imaSdkSettings = sdkFactory.createImaSdkSettings();
        final String PLAYER_TYPE = "lorvator/ima-player";
        imaSdkSettings.setPlayerType(PLAYER_TYPE);
        final String PLAYER_VERSION = "0.0.0.1";
        imaSdkSettings.setPlayerVersion(PLAYER_VERSION);
        // Detaches the previous listener from the old loader before a new loader replaces it.
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(adListener);
            adsLoader.removeAdsLoadedListener(adListener);
        }
        adsLoader = sdkFactory.createAdsLoader(getContext(), imaSdkSettings);

        adListener = new AdListener();
        adsLoader.addAdErrorListener(adListener);
        adsLoader.addAdsLoadedListener(adListener);


        // IMA drives this adapter: loadAd sets the media, playAd shows and starts it, and the
        // callbacks report state back to the SDK.
        final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                Log.d(TAG, TAG + " jj ads playAd " + advertisementPlayer.isPlaying());
                // Hiding the content view leaves the ad view visible in its place.
                hideContentPlayer();
                isCompleteCurrentAd = false;
                advertisementPlayer.start();
                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                    callback.onPlay();
                }
            }

            @Override
            public void loadAd(String mediaUri) {
                Log.d(TAG, TAG + " jj ads loadAd " + adTagUrl);
                createAdPlayer();
                // An empty media URI leaves the ad player's previous source in place.
                if (!TextUtils.isEmpty(mediaUri)) {
                    advertisementPlayer.setVideoURI(Uri.parse(mediaUri));
                    advertisementPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.v(TAG, TAG + " jj ads advertisementPlayer onPrepared ");
                        }
                    });
                }
            }

            @Override
            public void stopAd() {
                Log.d(TAG, TAG + " jj ads stopAd");
                // Tears down the manager and hides the container, but does not start content
                // playback.
                destroyAdPlayer();
                showContentPlayer();
            }

            @Override
            public void pauseAd() {
                Log.d(TAG, TAG + " jj ads pauseAd " + isAdPaused);
                try {
                    // Ignores repeat pauses and players that are not playing, so callbacks get
                    // onPause once per real pause.
                    if (isAdPaused || advertisementPlayer == null || !advertisementPlayer.isPlaying()) {
                        return;
                    }
                    isAdPaused = true;
                    advertisementPlayer.pause();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onPause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + " jj ads pauseAd exception " + e);
                }
            }

            @Override
            public void resumeAd() {
                Log.d(TAG, TAG + " jj ads resumeAd " + isAdPaused);
                try {
                    // Only resumes after a pause recorded by pauseAd.
                    if(!isAdPaused || advertisementPlayer == null){
                        return;
                    }
                    isAdPaused = false;
                    advertisementPlayer.start();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + " jj ads resumeAd  exception " + e);
                }
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                Log.v(TAG, TAG + " jj addCallback videoAdPlayerCallback " + videoAdPlayerCallback);
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                Log.v(TAG, TAG + " jj removeCallback videoAdPlayerCallback " + videoAdPlayerCallback);
                callbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                Log.v(TAG, TAG + " jj ads getAdProgress curr " + advertisementPlayer.getCurrentPosition() + " dur " + advertisementPlayer.getDuration() + " isCompleteCurrentAd " + isCompleteCurrentAd);
                // Once complete, the position is one past the duration; a 15000 ms ad reports
                // 15001 of 15000.
                final VideoProgressUpdate vpu = new VideoProgressUpdate(isCompleteCurrentAd ? (advertisementPlayer.getDuration() + 1) :
                        advertisementPlayer.getCurrentPosition(), advertisementPlayer.getDuration());
                return vpu;
            }
        };


        final ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {

            @Override
            public VideoProgressUpdate getContentProgress() {
                VideoProgressUpdate contentPlayerProgress;
                // While an ad is paused, content time is reported as not ready instead of the
                // content position.
                if (isAdPaused) {
                    contentPlayerProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    contentPlayerProgress = new VideoProgressUpdate(getCurrentPosition(), getDuration());
                }
                Log.v(TAG, TAG + " jj ads ContentPlayerProgress " + contentPlayerProgress.toString());
                return contentPlayerProgress;
            }
        };



        // Shown before the request so the ad display container is visible when ads render.
        adContainer.setVisibility(View.VISIBLE);
        final AdsRequest adsRequest = buildAdsRequest(adTagUrl,videoAdPlayer,contentProgressProvider);
        adsLoader.requestAds(adsRequest);
    }

    private void showContentPlayer(){
        setVisibility(View.VISIBLE);
    }

    /**
     * Removing listeners for ima ads, destroying adsManager instance and hiding the ad container.
     */
    public void destroyAdPlayer(){
        Log.d(TAG, TAG + " jj ads destroyAdPlayer");
        if(adsManager != null){
            adsManager.removeAdErrorListener(adListener);
            adsManager.removeAdEventListener(adListener);
            adsManager.destroy();
        }
        if (adContainer != null){
            adContainer.setVisibility(View.GONE);
        }
    }

    private void createAdPlayer() {

    }

    private void hideContentPlayer(){
        setVisibility(View.GONE);
    }

    private void hideAdPlayerContainer() {
        adContainer.setVisibility(View.GONE);
    }

    private AdsRequest buildAdsRequest(String adTagUrl, VideoAdPlayer videoAdPlayer, ContentProgressProvider contentProgressProvider) {


        // Binds the ad player adapter and the container into the display container the request
        // carries.
        AdDisplayContainer adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
        adDisplayContainer.setPlayer(videoAdPlayer);
        adDisplayContainer.setAdContainer(adContainer);
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setContentProgressProvider(contentProgressProvider);
        request.setAdDisplayContainer(adDisplayContainer);
        return request;
    }

    /**
     * Notifying adsloader when content of the video is complete.
     */
    public void notifyAdsLoaderContentComplete(){
        Log.v(TAG, TAG + " jj ads notifyAdsLoaderContentComplete");
        if(adsLoader != null){
            adsLoader.contentComplete();
        }else{
            Log.w(TAG, TAG + " notifyAdsLoaderContentComplete null");
        }

    }

    /**
     * One instance serves as error listener and loaded listener for the loader, and as error and
     * event listener for the manager.
     */
    class AdListener implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener{

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Log.w(TAG, TAG + " jj ads onAdError adErrorEvent "+ adErrorEvent.getError().getMessage());
            Log.d(getClass().getSimpleName(), adErrorEvent.getError().getMessage());
            // An ad error hides the ad container and shows content but does not start playback.
            resumeContent();
        }

        private void resumeContent() {
            Log.d(TAG, TAG + " jj ads resumeContent");
            hideAdPlayerContainer();
            showContentPlayer();
        }

        /**
         * Has no body, so content is not paused here; the content view is hidden when playAd runs.
         */
        private void pauseContent() {

        }

        @Override
        public void onAdEvent(AdEvent event) {
            Log.d(TAG, TAG + " jj ads AdEvent "+ event.getType());
            switch (event.getType()) {
                case LOADED:
                    // Starting here relies on onAdsManagerLoaded having stored the manager first.
                    adsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    pauseContent();
                    break;
                case CONTENT_RESUME_REQUESTED:
                    resumeContent();
                    break;
                case ALL_ADS_COMPLETED:
                    // After the last ad the manager is destroyed and the container hidden.
                    destroyAdPlayer();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            Log.d(TAG, TAG + " jj ads onAdsManagerLoaded ");
            // Listeners are attached before init so the LOADED event it leads to reaches
            // onAdEvent, which then starts the manager.
            adsManager = adsManagerLoadedEvent.getAdsManager();
            adsManager.addAdErrorListener(this);
            adsManager.addAdEventListener(this);
            adsManager.init();
        }
    }
}
