/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.TextView;
import com.google.android.exoplayer2.text.Cue;
import java.util.List;

public final class SubtitleView extends TextView {

    public SubtitleView(Context context) {
        super(context);
    }

    /** Shows the cues' texts, one a line. */
    public void setCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                text.append(text.length() > 0 ? "\n" : "").append(cue.text);
            }
        }
        setText(text);
    }
}
