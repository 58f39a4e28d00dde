/*
 * Takes caption cues from DemoPlayer and passes each list to the SubtitleView, firing a
 * text-track-cue event when a listener is set and the list is non-empty. Track selection and
 * visibility changes are posted to the player container's UI thread. Index -1 hides subtitles and
 * selects no track. TEST_608_TEXT_TRACK selects track 0 of renderer 2 and leaves visibility as it
 * was. Any other index shows subtitles and selects that track, so setPlayer must come first.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.View;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.TextTrackCue;

import java.util.List;

public class TextTracksCuesHandler implements DemoPlayer.CaptionListener {
  /**
   * Marker index: it maps to track 0 and is skipped by the visibility logic.
   */
  public static final int TEST_608_TEXT_TRACK = -2;
  private final SubtitleView subtitleView;
  private final View playerContainer;
  private HasPlaybackStatusHandler hasPlaybackStatusHandler;
  private int textTrackIdx;
  private DemoPlayer player;

  public TextTracksCuesHandler(SubtitleView subtitleView, View playerContainer) {
    this.subtitleView = subtitleView;
    this.playerContainer = playerContainer;
  }

  @Override
  public void onCues(List<Cue> cues) {
    // Null or empty lists fire no event.
    if(hasPlaybackStatusHandler != null && cues != null && !cues.isEmpty()) {
      hasPlaybackStatusHandler.getOnTextTrackCueHandler().fireEvent(new ValueChangeEvent<>(new TextTrackCue()));
    }

    // Every list, including empty or null, still reaches the view.
    subtitleView.setCues(cues);
  }

  @SuppressWarnings("SuspiciousNameCombination")
  public void setTextTrackIdx(final int textTrackIndex) {
    // Posting runs the update on the view's UI thread, and the index is stored there too.
    playerContainer.post(new Runnable() {
      @Override
      public void run() {
        TextTracksCuesHandler.this.textTrackIdx = textTrackIndex;
        updateTextTrackVisibility();
        if(textTrackIndex != -1) {
          // For example, -2 selects track 0 and 3 selects track 3, both on renderer 2.
          player.setSelectedTrack(2, textTrackIndex == TEST_608_TEXT_TRACK ? 0 : textTrackIndex);
        }
      }
    });
  }

  public void hideTextTrack() {
    playerContainer.post(new Runnable() {
      public void run() {
        subtitleView.setVisibility(View.INVISIBLE);
      }
    });
  }

  private void showTextTrack() {
    playerContainer.post(new Runnable() {
      public void run() {
        subtitleView.setVisibility(View.VISIBLE);
      }
    });
  }

  public void updateTextTrackVisibility() {
    // For the 608 marker the subtitle view keeps its current visibility.
    if(textTrackIdx != TEST_608_TEXT_TRACK) {
      if (textTrackIdx == -1) {
        hideTextTrack();
      } else {
        showTextTrack();
      }
    }
  }

  @Override
  public void setPlaybackEventsListener(HasPlaybackStatusHandler hasPlaybackStatusHandler) {
    this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
  }

  public void setPlayer(DemoPlayer player) {
    this.player = player;
  }
}
