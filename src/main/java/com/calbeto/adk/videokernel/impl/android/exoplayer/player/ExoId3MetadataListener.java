/*
 * Turns each entry of an ID3 metadata batch into a timed-metadata event on the playback status
 * handler. For every entry, the public fields of the matched frame type are copied into a
 * name-to-value map. An entry of none of the checked types still fires an event, with an empty
 * map. Each event carries the frame id plus that map, and events fire one per entry in batch
 * order. The handler given at construction is the only state the class holds.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.BinaryFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.data.PlaybackTimedMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata listener for handling demo player metadata
 */
public class ExoId3MetadataListener
        implements DemoPlayer.Id3MetadataListener {

    /**
     * Target of every event fired here; it is set in the constructor and not reassigned in this
     * class.
     */
    private HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler;

    /**
     * Constructor with status handler
     * @param hasPlaybackStatusHandler - the status handler for playback
     */
    public ExoId3MetadataListener(final HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler) {
        super();
        this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
    }

    @Override
    public void onId3Metadata(final Metadata metadata) {
        // Walks the batch by index up to metadata.length(), so an empty batch fires no events.
        for (int i = 0; i < metadata.length(); i++) {
            final Metadata.Entry entry = metadata.get(i);
            // A fresh map for each entry keeps fields from one frame out of the next frame's
            // event.
            Map<String, Object> id3FrameFields = new HashMap<>();

            // Do explicit operation based on metadata type
            if (entry instanceof PrivFrame) {
                // Got a privately framed field
                PrivFrame data = (PrivFrame) entry;
                id3FrameFields.put("owner", data.owner);
                id3FrameFields.put("privateData", data.privateData);
            } else if (entry instanceof ApicFrame) {
                // Got an attached picture
                ApicFrame data = (ApicFrame) entry;
                // Attached pictures and encapsulated objects share the mimeType and description
                // keys, so only the frame id in the event tells them apart.
                id3FrameFields.put("mimeType", data.mimeType);
                id3FrameFields.put("description", data.description);
                id3FrameFields.put("pictureData", data.pictureData);
                id3FrameFields.put("pictureType", data.pictureType);
            } else if (entry instanceof GeobFrame) {
                // Got a general encapsulated object
                GeobFrame data = (GeobFrame) entry;
                id3FrameFields.put("mimeType", data.mimeType);
                id3FrameFields.put("description", data.description);
                id3FrameFields.put("filename", data.filename);
                id3FrameFields.put("data", data.data);
            } else if (entry instanceof TextInformationFrame) {
                // Got a text_information_frame entry
                TextInformationFrame data = (TextInformationFrame) entry;
                id3FrameFields.put("description", data.description);
                id3FrameFields.put("value", data.value);
            } else if (entry instanceof BinaryFrame) {
                // Got a binary_frame entry
                BinaryFrame data = (BinaryFrame) entry;
                id3FrameFields.put("data", data.data);
            }

            // Fire the timed event
            PlaybackTimedMetadata timedMetadata =
                    new PlaybackTimedMetadata(((Id3Frame) entry).id, id3FrameFields);
            // Fired inside the loop, so listeners get each frame's event before the next entry is
            // read.
            hasPlaybackStatusHandler.getOnTimedMetadataHandler().fireEvent(
                    new ValueChangeEvent<>(timedMetadata));
        }
    }
}
