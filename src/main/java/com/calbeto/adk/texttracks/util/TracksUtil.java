/*
 * Converts ExoPlayer track Format objects into TextTrack, AudioTrack and Rendition data objects,
 * using the caller's track index. For the two 608 closed-caption MIME types, index 0 gets fixed
 * English labels and index 1 fixed Spanish labels. Any other index, or any other type, falls back
 * to the format's own language and id.
 */
package com.calbeto.adk.texttracks.util;

import com.google.android.exoplayer2.Format;
import com.calbeto.pdk.smil.api.shared.data.AudioTrack;
import com.calbeto.pdk.smil.api.shared.data.Rendition;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;

import java.util.HashSet;
import java.util.Set;

public class TracksUtil {

    /**
     * Sentinel index meaning no text track is selected; nothing in this class reads it.
     */
    public static final int TEXT_TRACKS_OFF = -1;

    public static final String MIME_TYPE_608_EIA = "application/eia-608";
    public static final String MIME_TYPE_608_CEA = "application/cea-608";
    public static final String LANGUAGE_ENGLISH_CODE = "en";
    public static final String LANGUAGE_ENGLISH = "English";
    public static final String LANGUAGE_SPANISH_CODE = "es";
    public static final String LANGUAGE_SPANISH = "Spanish";

    /**
     * Filled once by the static block, so isClosedCaptions and the three label helpers all test
     * the same two MIME strings.
     */
    private static final Set<String> CC_TYPES = new HashSet<String>();
    static {
        CC_TYPES.add(MIME_TYPE_608_EIA);
        CC_TYPES.add(MIME_TYPE_608_CEA);
    }

    public static TextTrack mediaFormatToTextTrack(Format mediaFormat, int index) {
        // The last argument flags closed captions from the MIME type; a null sampleMimeType gives
        // false there, because a HashSet lookup of null finds nothing.
        return new TextTrack(getLanguage(mediaFormat, index), index, getTitle(mediaFormat, index), getName(mediaFormat, index), null, mediaFormat.sampleMimeType, true, isClosedCaptions(mediaFormat.sampleMimeType));
    }

    public static AudioTrack mediaFormatToAudioTrack(Format mediaFormat, int index) {
        return new AudioTrack(index, getLanguage(mediaFormat, index), getTitle(mediaFormat, index));
    }

    public static Rendition mediaFormatToRendition(Format trackFormat, int index) {
        // A width or height of Format.NO_VALUE becomes 0, so an audio-only format with NO_VALUE
        // for both yields 0x0; bitrate is passed through unchanged.
        return new Rendition(
                        index,
                        trackFormat.bitrate,
                        trackFormat.width == Format.NO_VALUE ? 0 : trackFormat.width,
                        trackFormat.height == Format.NO_VALUE ? 0 : trackFormat.height
        );
    }

    /**
     * A 608 track at index 0 gives "en" and at index 1 gives "es". At index 2 the empty default
     * falls out of the switch and returns the format's own language.
     */
    private static String getLanguage(Format mediaFormat, int index) {
        if(CC_TYPES.contains(mediaFormat.sampleMimeType)) {
            switch (index) {
                case 0:
                    return LANGUAGE_ENGLISH_CODE;
                case 1:
                    return LANGUAGE_SPANISH_CODE;
                default:
                    // intentionally empty
            }
        }
        return mediaFormat.language;
    }

    /**
     * Uses the same index mapping as getLanguage, but to display names; non-caption tracks use the
     * format id instead.
     */
    private static String getTitle(Format mediaFormat, int index) {
        if(CC_TYPES.contains(mediaFormat.sampleMimeType)) {
            switch (index) {
                case 0:
                    return LANGUAGE_ENGLISH;
                case 1:
                    return LANGUAGE_SPANISH;
                default:
                    // intentionally empty
            }
        }
        return mediaFormat.id;
    }

    private static String getName(Format mediaFormat, int index) {
        if(CC_TYPES.contains(mediaFormat.sampleMimeType)) {
            switch (index) {
                case 0:
                    return LANGUAGE_ENGLISH;
                case 1:
                    return LANGUAGE_SPANISH;
                default:
                    // intentionally empty
            }
        }
        return mediaFormat.id;
    }

    public static boolean isClosedCaptions(String mimeType) {
        return CC_TYPES.contains(mimeType);
    }

}
