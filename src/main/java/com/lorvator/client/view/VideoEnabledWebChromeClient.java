package com.lorvator.client.view;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Moves a page's fullscreen custom view into activityVideoView and back. Meanwhile
 * activityNonVideoView and the web view are hidden, and the player events of any VideoView found
 * inside are handled here.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements OnPreparedListener, OnCompletionListener, OnErrorListener
{
    public static final String TAG = VideoEnabledWebChromeClient.class.getSimpleName();

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    private boolean isVideoFullscreen; // Indicates if the video is being displayed using a custom view (typically full-screen)
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    
    public VideoEnabledWebChromeClient() {
	 super();
    }
    
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    /**
     * Indicates if the video is being displayed using a custom view (typically full-screen)
     * @return true it the video is being displayed using a custom view (typically full-screen)
     */
    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    /**
     * Set a callback that will be fired when the video starts or finishes displaying using a custom view (typically full-screen)
     * @param callback A VideoEnabledWebChromeClient.ToggledFullscreenCallback callback
     */
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    /**
     * This is not a WebChromeClient callback. It empties activityVideoView, then shows the view
     * with the callback saved from the last show.
     */
    public void onShowCustomView(View view) 
    {
        Log.v(TAG, TAG + " jj debug onShowCustomView 1 " + view);
        activityVideoView.removeAllViews();
        onShowCustomView(view, videoViewCallback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) 
    {    	
    	
    	Log.v(TAG, TAG + " jj debug onShowCustomView 2 " + view + " callback " + callback + " videoViewCallback " + videoViewCallback);
        // If a video is already playing, stop showing it.
        if (videoViewCallback != null)
        {
            callback.onCustomViewHidden();
        }
        else if (view instanceof FrameLayout)
        {
        	final FrameLayout frameLayout = (FrameLayout) view;
            // Only the first child is checked, to hook player events when it is a VideoView.
            final View focusedChild = frameLayout.getChildAt(0);

            // Save video related variables
            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;

            // Hide the non-video view, add the video view, and show it
            if (webView != null) webView.setVisibility(View.GONE);
            activityNonVideoView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The container fills activityVideoView. onHideCustomView removes it again.
            activityVideoView.addView(videoViewContainer, params);
            activityVideoView.setVisibility(View.VISIBLE);

            if (focusedChild instanceof VideoView)
            {
                // Handle any format supported to play full-screen
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }

            // Listeners are told only after the views have been swapped.
            if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
        }
    }
    
    @Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		// requestedOrientation is not used beyond the log line.
		onShowCustomView(view, callback);
		Log.v(TAG, TAG + " jj debug onShowCustomView 3 " + view + " callback " + callback + " videoViewCallback " + videoViewCallback + " requestedOrientation " + requestedOrientation);
	}

    @Override
    public void onHideCustomView() 
    {
    	Log.v(TAG, TAG + " jj debug onHideCustomView isVideoFullscreen " + isVideoFullscreen + " videoViewCallback " + videoViewCallback);
        // All hide work depends on this flag, so a repeat call, such as completion after back,
        // does nothing once the flag is false.
        if (isVideoFullscreen)
        {
            // Hide the video view, remove it, and show the non-video view
        	activityVideoView.removeView(videoViewContainer);
            activityVideoView.setVisibility(View.GONE);
            activityNonVideoView.setVisibility(View.VISIBLE);
            
            // Call back  on Show Custom.
            if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();

            // Reset video related variables
            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
            
            if (webView != null) webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getVideoLoadingProgressView() 
    {
    	View loader;
        // The supplied loadingView is shown and handed to the WebView. onPrepared hides it again
        // once the player is ready.
        if (loadingView != null)
        {
        	// Show loading display
            loadingView.setVisibility(View.VISIBLE);
            loader = loadingView;
        }
        else
        {
            loader = super.getVideoLoadingProgressView();
        }
		return loader;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp)
    {
    	if (loadingView != null)
        {
            // Hide the loading view
            loadingView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
    	Log.w(TAG, "VideoEnabledWebChromeClient.onCompletion");
    	 // Hide the video view, remove it, and show the non-video view
        onHideCustomView();
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	Log.w(TAG, "VideoEnabledWebChromeClient.onError");
    	// Returning false leaves the error to the player's default handling.
    	return false;
    }

    /**
     * Notifies the class that the back key has been pressed by the user.
     * This must be called from the Activity's onBackPressed(), and if it returns false, the activity itself should handle it. Otherwise don't do anything.
     * @return Returns false if the activity itself should handle it. Otherwise returns true.
     */
    public boolean onBackPressed()
    {
        // While fullscreen, back closes the video and consumes the key press.
        if (isVideoFullscreen)
        {
            onHideCustomView();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Toggled listener for full screen event of video.
     */
    public interface ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen);
    }
}
