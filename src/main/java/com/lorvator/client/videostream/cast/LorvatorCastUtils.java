/*
 * Packs plain video fields into a Cast MediaInfo that describes a buffered movie. The studio
 * string fills the metadata subtitle slot and the title fills the title slot. Two web images are
 * added, imgUrl first and then bigImageUrl. The subTitle argument instead travels in custom data
 * as JSON under "description", and tracks are attached as given.
 */
package com.lorvator.client.videostream.cast;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvatorCastUtils {


    /**
     * key used to pass description to cast custom data
     */
    public static final String KEY_DESCRIPTION = "description";

    private static final String TAG_VIDEOS = "videos";
    private static final String TAG_VIDEO_URL = "url";
    private static final String TAG_VIDEO_TYPE = "type";
    private static final String TAG_VIDEO_MIME = "mime";

    private static final String TAG_THUMB = "image-480x270";
    private static final String TAG_IMG_780_1200 = "image-780x1200";

    private static final String TAG_CATEGORIES = "categories";
    private static final String TAG_TITLE = "title";

    private static final String TAG_SUBTITLE = "subtitle";

    /**
     * Short class name, which is also prefixed into the verbose log message.
     */
    private static final String TAG = LorvatorCastUtils.class.getSimpleName();

    private static final String TAG_STUDIO = "studio";

    private static final String TAG_DURATION = "duration";

    private static final String TAG_SOURCES = "sources";
    private static final String TAG_IMAGES = "images";
    private static final String TAG_HLS = "hls";
    private static final String TAG_MP4 = "mp4";

    private static final String TAG_TRACK_CONTENT_ID = "contentId";
    private static final String TAG_TRACKS = "tracks";
    private static final String TAG_NAME = "name";
    private static final String TAG_TRACK_NAME = "name";
    private static final String TAG_DASH = "dash";
    private static final String TAG_TRACK_SUBTYPE = "subtype";
    private static final String TAG_TRACK_TYPE = "type";
    private static final String TAG_TRACK_ID = "id";
    private static final String TAG_TRACK_LANGUAGE = "language";


    /**
     * Builds a fresh MediaMetadata on each call; url becomes the content id the receiver loads,
     * and mimeType becomes its content type.
     */
    public static MediaInfo buildMediaInfo(
            String title, String studio, String subTitle, int duration, String url, String mimeType,
            String imgUrl, String bigImageUrl,
            List<MediaTrack> tracks) {

        MediaMetadata movieMetadata = new MediaMetadata(
                MediaMetadata.MEDIA_TYPE_MOVIE);

        // studio, not subTitle, is shown as the subtitle; subTitle goes to custom data below.
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, studio);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        // Image order matters to readers of the image list: index 0 is imgUrl and index 1 is
        // bigImageUrl.
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(bigImageUrl)));

        Log.v(TAG, (TAG + " jj img imgUrl " + imgUrl +
                " big "+ bigImageUrl +
                " video url " + url));

        JSONObject jsonObj = null;
        try {
            // The object is created before put, so if put throws, an empty object is still
            // attached as custom data.
            jsonObj = new JSONObject();
            jsonObj.put(KEY_DESCRIPTION, subTitle);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }

        // STREAM_TYPE_BUFFERED marks on-demand content rather than a live stream.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .setMediaTracks(tracks)
                .build();

    }

}
