/*
 * Represents one video entry in three forms: an ActiveAndroid row in the video table, a Parcelable
 * for passing between Android components, and a value object built from a backend Media. The Media
 * constructor picks the playable URL, derives channelId from the target string and copies the
 * display fields, while VideoItemTransformer supplies sortOrder. The static getAll queries read
 * rows back ordered by sortOrder and turn any failure into an empty list. writeToParcel and the
 * Parcel constructor share a fixed field order, and equals and hashCode cover the same eleven
 * fields.
 */
package com.prinonix.model.videoitem.compact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.prinonix.SdkConstants;
import com.prinonix.model.ModelConstants;
import com.prinonix.model.videoitem.VideoConstants;
import com.prinonix.model.videoitem.json.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This model should be android-friendly, parcelable and database-friendly model (with ActiveAndroid database support).
 */
@Table(name = SdkConstants.TABLE_NAME_VIDEO_ITEM, id = "_id")
public class VideoItem extends Model implements Parcelable {

    @SuppressWarnings("hiding")
    private static final String TAG = VideoItem.class.getSimpleName();

    // ------------------------------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------------------------------

    @Column(name = "primary_key")
    public String primaryKey;

    /**
     * Filled from the second '::' part of Media.target; getAll(String) filters on this column.
     */
    @Column(name = ModelConstants.COLUMN_CHANNEL_ID)
    public String channelId;

    /**
     * The HLS link from mediaData when one is found, otherwise post.link, otherwise
     * post.videoLink; it may end up null.
     */
    @Column(name = "videoUrl")
    public String videoUrl;

    @Column(name = "pictureUrl")
    public String pictureUrl;

    @Column(name = "videoName")
    public String videoName;

    @Column(name = "videoDescription")
    public String videoDescription;

    @Column(name = "targetLayout")
    public String targetLayout;

    // order of the video item in the list
    @Column(name = "sortOrder")
    public int sortOrder;

    /**
     * The Media constructor does not fill this field, so it keeps its default 0 unless a caller
     * sets it.
     */
    @Column(name = "timePostedSecondss")
    public long timePostedSeconds;

    @Column(name = "mediaTag")
    public String mediaTag;

    @Column(name = "deepLink")
    public String deepLink;

    // ------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------

    // start region static DB getters

    /**
     * Fetches all video items stored in the sdk's database.
     */
    public static List<VideoItem> getAll() {
        List<VideoItem> videoItems;

        try {
            // Rows come back sorted by sortOrder ascending, which is the list index
            // VideoItemTransformer assigned. Every Throwable, Errors included, is logged and
            // replaced by an empty list, so callers cannot tell a failure from an empty table.
            videoItems = new Select().from(VideoItem.class).orderBy("sortOrder ASC").execute();
        } catch (Throwable t) {
            t.printStackTrace();
            Log.i(TAG, TAG + " trying get all items throwable " + t + " message " + t.getMessage());
            videoItems = new ArrayList<>();
        }
        return videoItems;
    }

    /**
     * Fetches all video items of the given channel stored in the sdk's database.
     */
    public static List<VideoItem> getAll(String channelId) {
        List<VideoItem> videoItems;

        try {
            // Uses the same ordering and error handling as getAll(), limited to rows whose
            // channelId column equals the bound argument.
            videoItems = new Select().from(VideoItem.class).where("channelId = ?", channelId).orderBy("sortOrder ASC").execute();
        } catch (Throwable t) {
            t.printStackTrace();
            Log.i(TAG, TAG + " trying get all items throwable " + t + " message " + t.getMessage());
            videoItems = new ArrayList<>();
        }
        return videoItems;
    }

    // end region static database getters

    public VideoItem() {
    }

    public VideoItem(Media m) {
        // A null Media is only logged, and every field keeps its Java default: null strings and
        // zero sortOrder and timePostedSeconds.
        if (m == null) {
            Log.w(TAG, TAG + " constructing from null Media");
        } else {

            // see if it is an hls stream
            String hlsVideoLink = null;
            boolean isHlsVideo = false;
            if (!TextUtils.isEmpty(m.mediaData)) {
                try {
                    Gson gson = new Gson();
                    // Any of these lands in the catch and leaves isHlsVideo false: a parse
                    // failure; a JSON null, which gives a null map so containsKey throws; or a
                    // non-string hlsStream value, which throws ClassCastException on the
                    // assignment below.
                    Map<String, String> mediaDataMap = gson.fromJson(m.mediaData, Map.class);
                    // A present hlsStream key with a JSON null value still counts as HLS, so
                    // videoUrl becomes null with no fallback to the post links.
                    if (mediaDataMap.containsKey(VideoConstants.HLS_KEY_VIDEO_JSON_MEDIA_DATA)) {
                        hlsVideoLink = mediaDataMap.get(VideoConstants.HLS_KEY_VIDEO_JSON_MEDIA_DATA);
                        isHlsVideo = true;
                    }
                } catch (Exception e) {
                    // not an hls stream, fall back to the post links
                }
            }

            if (isHlsVideo) {
                videoUrl = hlsVideoLink;
            } else {
                // Example: link "" with videoLink "v.m3u8" gives "v.m3u8", link "a" wins whatever
                // videoLink holds, and a missing post gives null.
                videoUrl = m.post != null ? m.post.link : null;
                videoUrl = TextUtils.isEmpty(videoUrl) ? (m.post != null ? m.post.videoLink : null) : videoUrl;
            }

            this.primaryKey = m.primaryKey;
            // Sets channelId only when the target contains a second '::' part; otherwise channelId
            // stays null.
            parseChannelFromTarget(m.target);
            this.videoName = m.meta != null ? m.meta.name : null;
            this.videoDescription = m.post != null ? m.post.text : null;
            this.pictureUrl = m.post != null ? m.post.picture : null;
            this.targetLayout = m.layoutTarget;
            this.mediaTag = m.mediaTag;
            this.deepLink = m.deepLinkUrl;

            Log.v(TAG, TAG + " jj debug media item to video item " + m);
        }
    }

    // ------------------------------------------------------------------------------------------------
    // NON-PUBLIC API
    // ------------------------------------------------------------------------------------------------

    private void parseChannelFromTarget(String target) {
        if (!TextUtils.isEmpty(target)) {
            // split takes a regex, but '::' holds no special characters. Example: "feed::news::x"
            // gives channelId "news", and so does "::news". "feed", "feed::" and "::" each leave
            // fewer than two parts, because trailing empty strings are dropped, so channelId is
            // untouched.
            String[] splittedTarget = target.split("::");
            if (splittedTarget.length > 1) {
                channelId = splittedTarget[1];
                Log.v(TAG, TAG + " parseChannelFromTarget channelId " + channelId);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------
    // OBJECT STUFF
    // ------------------------------------------------------------------------------------------------

    protected VideoItem(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later field.
        primaryKey = in.readString();
        channelId = in.readString();
        videoUrl = in.readString();
        pictureUrl = in.readString();
        videoName = in.readString();
        videoDescription = in.readString();
        targetLayout = in.readString();
        sortOrder = in.readInt();
        timePostedSeconds = in.readLong();
        mediaTag = in.readString();
        deepLink = in.readString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoItem{");
        sb.append("primaryKey='").append(primaryKey).append('\'');
        sb.append(", channelId='").append(channelId).append('\'');
        sb.append(", videoUrl='").append(videoUrl).append('\'');
        sb.append(", pictureUrl='").append(pictureUrl).append('\'');
        sb.append(", videoName='").append(videoName).append('\'');
        sb.append(", videoDescription='").append(videoDescription).append('\'');
        sb.append(", targetLayout='").append(targetLayout).append('\'');
        sb.append(", sortOrder=").append(sortOrder);
        sb.append(", timePostedSeconds=").append(timePostedSeconds);
        sb.append(", mediaTag='").append(mediaTag).append('\'');
        sb.append(", deepLink='").append(deepLink).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) o;
            // Compares all eleven fields by value and never the ActiveAndroid row id, so an
            // unsaved copy equals a stored row when their data match.
            result = sortOrder == videoItem.sortOrder
                    && timePostedSeconds == videoItem.timePostedSeconds
                    && (primaryKey != null ? primaryKey.equals(videoItem.primaryKey) : videoItem.primaryKey == null)
                    && (channelId != null ? channelId.equals(videoItem.channelId) : videoItem.channelId == null)
                    && (videoUrl != null ? videoUrl.equals(videoItem.videoUrl) : videoItem.videoUrl == null)
                    && (pictureUrl != null ? pictureUrl.equals(videoItem.pictureUrl) : videoItem.pictureUrl == null)
                    && (videoName != null ? videoName.equals(videoItem.videoName) : videoItem.videoName == null)
                    && (videoDescription != null ? videoDescription.equals(videoItem.videoDescription) : videoItem.videoDescription == null)
                    && (targetLayout != null ? targetLayout.equals(videoItem.targetLayout) : videoItem.targetLayout == null)
                    && (mediaTag != null ? mediaTag.equals(videoItem.mediaTag) : videoItem.mediaTag == null)
                    && (deepLink != null ? deepLink.equals(videoItem.deepLink) : videoItem.deepLink == null);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals with multiplier 31, null counting as 0, so equal items
        // hash alike; starting at 31 rather than 0 only shifts every result.
        int result = 31 + (primaryKey != null ? primaryKey.hashCode() : 0);
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
        result = 31 * result + (pictureUrl != null ? pictureUrl.hashCode() : 0);
        result = 31 * result + (videoName != null ? videoName.hashCode() : 0);
        result = 31 * result + (videoDescription != null ? videoDescription.hashCode() : 0);
        result = 31 * result + (targetLayout != null ? targetLayout.hashCode() : 0);
        result = 31 * result + sortOrder;
        // Folds the long into an int by XORing its high and low 32 bits, as Long.hashCode does.
        result = 31 * result + (int) (timePostedSeconds ^ (timePostedSeconds >>> 32));
        result = 31 * result + (mediaTag != null ? mediaTag.hashCode() : 0);
        result = 31 * result + (deepLink != null ? deepLink.hashCode() : 0);
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    // PARCELABLE
    // ------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; writeString accepts null, so null fields
        // round-trip as null.
        dest.writeString(primaryKey);
        dest.writeString(channelId);
        dest.writeString(videoUrl);
        dest.writeString(pictureUrl);
        dest.writeString(videoName);
        dest.writeString(videoDescription);
        dest.writeString(targetLayout);
        dest.writeInt(sortOrder);
        dest.writeLong(timePostedSeconds);
        dest.writeString(mediaTag);
        dest.writeString(deepLink);
    }

    /**
     * Android uses this to rebuild items and arrays from a Parcel; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

}
