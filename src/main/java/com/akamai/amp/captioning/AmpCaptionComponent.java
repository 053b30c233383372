package com.akamai.amp.captioning;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import ads.AdsComponentListener;
import ads.AdsLoadedInfo;
import ads.AdsStartedInfo;

import cue.CaptionCue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import logging.Logger;
import logging.VersionLog;

import player.TextRendererPlayerView;
import player.VideoPlayerView;

import subtitle.SubtitleCanvasView;

/**
 * Caption overlay that only drives captions while attached to a player view that is a
 * TextRendererPlayerView. Without one, the chosen indexes are stored but have no effect.
 */
public class AmpCaptionComponent extends SubtitleCanvasView {

  public static final String TAG = AmpCaptionComponent.class.getSimpleName();

  public TextRendererPlayerView renderer = null;

  /**
   * -1 means nothing chosen yet. These hold the caller's unshifted indexes, even while no renderer
   * is attached.
   */
  public int trackIndex = -1;
  public int formatIndex = -1;

  public AmpCaptionComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  @Deprecated
  public void setTextSize(float size) {
    // Does nothing
  }

  public AdsComponentListener getAdsComponentListener() {
    return adsComponentListener;
  }

  public Map<Pair<Integer, Integer>, String> getDataTracks() {
    // Without a renderer this returns an empty map, not null.
    if (renderer == null) return Collections.emptyMap();
    return renderer.getDataTracks();
  }

  public void hideCaptions() {
    // Visibility changes even with no renderer attached; only the renderer call is skipped.
    setVisibility(View.GONE);
    if (renderer != null) {
      renderer.disableCaptions();
    }
  }

  public final void initialize() {
    VersionLog.register(TAG, "9.7.0");
    applyDefaultStyle();
    applyDefaultTextSize();
  }

  /**
   * Only the value sent to the renderer is shifted. For example, track 0 becomes 1 when
   * hasLeadingTrack is true, while trackIndex keeps 0.
   */
  public void setTrackIndexes(int trackIndex, int formatIndex) {
    Logger.debug(TAG, "setTrackIndexes (" + trackIndex + ", " + formatIndex + ")");
    this.trackIndex = trackIndex;
    this.formatIndex = formatIndex;
    if (renderer == null) return;
    int adjustedTrackIndex = trackIndex;
    if (renderer.hasLeadingTrack()) {
      // Renderer's track list starts with an extra entry
      adjustedTrackIndex++;
    }
    renderer.setTrackIndexes(adjustedTrackIndex, formatIndex);
  }

  public void showCaptions() {
    setVisibility(View.VISIBLE);
    if (renderer != null) {
      renderer.enableCaptions();
    }
  }

  public void setCues(List<CaptionCue> cues) {
    if (renderer == null) return;

    renderer.setCues(cues);
  }

  public void setFormatIndex(int index) {
    if (index == formatIndex) {
      // no change
      return;
    }

    formatIndex = index;
    if (renderer != null) {
      renderer.setFormatIndex(index);
    }
  }

  public void setTrackIndex(int index) {
    // Compared with the stored unshifted index, so a repeated value returns before any renderer
    // call.
    if (index == trackIndex) {
      // no change
      return;
    }

    trackIndex = index;
    if (renderer == null) return;

    int adjustedTrackIndex = index;
    if (renderer.hasLeadingTrack()) {
      // Renderer's track list starts with an extra entry
      adjustedTrackIndex++;
    }
    renderer.setTrackIndex(adjustedTrackIndex);
  }

  public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
    // A redraw is requested even when the same player is passed again.
    invalidate();
    if (renderer == videoPlayerView) {
      // no change
      return;
    }

    // The old renderer is dropped before the new one is checked. A null or non-text player
    // therefore leaves the component with no renderer.
    renderer = null;
    if (videoPlayerView == null) return;

    if (videoPlayerView instanceof TextRendererPlayerView) {
      renderer = (TextRendererPlayerView) videoPlayerView;
      renderer.setTextRendererOutput(this);
    } else {
      Logger.error(TAG, "Close Captioning not available in mode " + videoPlayerView.getClass().getSimpleName());
    }
  }

  /**
   * Captions hide when ads start or resume, and reappear when ads end or fail. All other ad events
   * leave them as they are.
   */
  public AdsComponentListener adsComponentListener = new AdsComponentListener() {
    @Override
    public void onAdBreakStarted() {

    }
    @Override
    public void onAdBreakEnded() {

    }

    @Override
    public void onAdsStarted(AdsStartedInfo adsEvent) {
      hideCaptions();
    }

    @Override
    public void onAdsResumed() {
      hideCaptions();
    }

    @Override
    public void onAdsPaused() {

    }

    @Override
    public void onAdsError(String message) {
      showCaptions();
    }

    @Override
    public void onAdsEnded() {
      showCaptions();
    }

    @Override
    public void onAllPostrollsEnded() {

    }

    @Override
    public void onAdBufferingStarted() {

    }

    @Override
    public void onAdBufferingEnded() {

    }

    @Override
    public void onAdsLoaded(AdsLoadedInfo adsEvent) {

    }

    @Override
    public void onListenerRegistered() {

    }

    @Override
    public void onAdsPlayheadUpdate(int timeMs) {

    }

    @Override
    public void onAdsTapped() {

    }

  };
}
