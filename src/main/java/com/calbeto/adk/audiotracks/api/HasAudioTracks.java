package com.calbeto.adk.audiotracks.api;

import com.calbeto.pdk.smil.api.shared.data.AudioTrack;

/**
 * The audio tracks of what plays.
 */
public interface HasAudioTracks {

    AudioTrack[] getAudioTracks();

    AudioTrack getCurrentAudioTrack();

    void setAudioTrackByIndex(int index);
}
