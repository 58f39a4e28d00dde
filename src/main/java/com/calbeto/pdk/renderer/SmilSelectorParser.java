/*
 * Turns a SMIL release document into a Playlist by walking it once with an XML pull parser, then
 * calls the callback once, on the calling thread, before returning. A video or ref element outside
 * a switch becomes a clip as soon as it is met. Videos inside a switch are buffered and become one
 * clip when the switch closes. Clip indexes are the list size at the moment each clip is added, so
 * they match list positions.
 */
package com.calbeto.pdk.renderer;

import android.util.Xml;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.Rendition;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a release's SMIL document: each video or ref element of the sequence is a clip (an ad
 * when its isAd attribute is true), and the videos of a switch are the renditions of one clip,
 * played at the highest bitrate. The param elements are the playlist's custom data; a document
 * whose params name an exception is an error playlist.
 */
public class SmilSelectorParser implements ISelectorParser {

    @Override
    public void parseAsync(String xml, String releaseUrl, ICallback callback) {
        List<BaseClip> clips = new ArrayList<>();
        Map<String, String> customData = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Non-null only between a switch's start and end tags; while it is set, videos are
            // gathered as renditions instead of becoming clips.
            List<String[]> switchVideos = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("switch".equals(name)) {
                        switchVideos = new ArrayList<>();
                    } else if ("param".equals(name)) {
                        // A repeated param name keeps the last value; a param with no name
                        // attribute is stored under a null key.
                        customData.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    } else if ("video".equals(name) || "ref".equals(name)) {
                        // The array slots read below are fixed here: 0 src, 1 bitrate, 2 width, 3
                        // height, 4 isAd. A missing attribute leaves null in its slot.
                        String[] video = {parser.getAttributeValue(null, "src"), parser.getAttributeValue(null, "system-bitrate"),
                                parser.getAttributeValue(null, "width"), parser.getAttributeValue(null, "height"),
                                parser.getAttributeValue(null, "isAd")};
                        if (switchVideos != null) {
                            switchVideos.add(video);
                        } else {
                            // A clip outside any switch gets an empty rendition array.
                            clips.add(clip(clips.size(), video, new Rendition[0]));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "switch".equals(parser.getName()) && switchVideos != null) {
                    Rendition[] renditions = new Rendition[switchVideos.size()];
                    String[] best = null;
                    for (int i = 0; i < renditions.length; i++) {
                        String[] video = switchVideos.get(i);
                        renditions[i] = new Rendition(i, number(video[1]), number(video[2]), number(video[3]));
                        // Strict greater-than keeps the first of equal bitrates; e.g. bitrates
                        // 800, 1500, 1500 pick index 1. Unparsable bitrates count as 0.
                        if (best == null || number(video[1]) > number(best[1])) {
                            best = video;
                        }
                    }
                    // An empty switch adds no clip.
                    if (best != null) {
                        clips.add(clip(clips.size(), best, renditions));
                    }
                    switchVideos = null;
                }
            }
        } catch (Exception e) {
            // Clips and params read before the failure are kept, and the playlist is marked as an
            // error.
            callback.onFail(new Playlist(clips, customData, true));
            return;
        }
        // A fully parsed document is an error playlist only when a param named exception appeared.
        callback.onComplete(new Playlist(clips, customData, customData.containsKey("exception")));
    }

    private static Clip clip(int index, String[] video, Rendition[] renditions) {
        // Every clip spans 0 to Integer.MAX_VALUE - 1; only the exact, case-sensitive string true
        // marks an ad.
        return new Clip(video[0], "true".equals(video[4]), index, 0, Integer.MAX_VALUE - 1, renditions);
    }

    private static int number(String value) {
        try {
            // Missing or non-numeric attributes become 0, so a bad number never aborts parsing.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
