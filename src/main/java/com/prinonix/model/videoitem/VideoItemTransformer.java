/*
 * Converts a parsed video list response into VideoItem objects, one per Media entry in list order,
 * setting each item's sortOrder to its index. A null response or a null media list yields an empty
 * mutable list.
 */
package com.prinonix.model.videoitem;

import com.prinonix.model.JsonToCompactModelTransformer;
import com.prinonix.model.videoitem.compact.VideoItem;
import com.prinonix.model.videoitem.json.Media;
import com.prinonix.model.videoitem.json.VideoListJsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Json object to android compatible model transformer for video item.
 */
public class VideoItemTransformer extends JsonToCompactModelTransformer {

    private VideoItemTransformer() {
    }

    public static List<VideoItem> transform(VideoListJsonModel videoListJsonModel) {
        List<VideoItem> videoItem = null;

        if (videoListJsonModel == null || videoListJsonModel.media == null) {
            videoItem = new ArrayList<>();
        } else {
            // mediaCount only sizes the list, and items come from media.size(); a negative count
            // would make the ArrayList constructor throw IllegalArgumentException.
            videoItem = new ArrayList<>((int) videoListJsonModel.mediaCount);
            for (int i = 0; i < videoListJsonModel.media.size(); i++) {
                Media m = videoListJsonModel.media.get(i);
                VideoItem v = new VideoItem(m);
                v.sortOrder = i;
                videoItem.add(v);
            }
        }

        return videoItem;
    }

}
