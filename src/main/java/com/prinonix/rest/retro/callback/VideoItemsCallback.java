package com.prinonix.rest.retro.callback;

import com.prinonix.model.videoitem.compact.VideoItem;

import java.util.List;

/**
 * Receives the video items of a channel, or an empty list when they could not be had.
 */
public interface VideoItemsCallback {

    void onReceive(List<VideoItem> videoItems, String channelId);
}
