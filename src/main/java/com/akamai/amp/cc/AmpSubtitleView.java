/*
 * Shows closed captions over video by passing ExoPlayer text cues into a wrapped SubtitleView, and
 * forwards track and format choices to an attached ExoVideoView. setVideoPlayerView links the two
 * by registering this view as the player's text renderer output. Until an ExoVideoView is
 * attached, the other methods only store values, return an empty map or do nothing. The ad
 * listener hides captions when ads start, resume or pause content, and shows them again when ads
 * end, fail or resume content.
 */
package com.akamai.amp.cc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ads.AdCuePoint;
import ads.AdsEventListener;
import ads.AdsInfo;

import player.util.AmpLog;
import player.util.AmpUtils;

import app.player.ExoVideoView;
import app.player.VideoPlayerView;


import app.player2.TextTrackInfo;

public class AmpSubtitleView extends FrameLayout implements TextOutput {

    public static final String TAG = AmpSubtitleView.class.getSimpleName();

    public ExoVideoView playerView = null;
    /**
     * Both indexes keep the caller's values without the thumbnail offset, and stay -1 until first
     * set.
     */
    public int trackIndex = -1;
    public int formatIndex = -1;

    public boolean hasTextOutput = false;

    /** Draws the cues; ExoPlayer's view is final, so this view holds one. */
    public final SubtitleView cuesView;

    @Override
    public void onCues(List<Cue> cues) {
        cuesView.onCues(cues);
    }

    /**
     * Unlike setTrackIndex and setFormatIndex, this always stores and forwards, even when the
     * values are unchanged.
     */
    public void setTrackIndexes(int trackIndex, int formatIndex) {
        AmpLog.logDebug(TAG, "setTrackIndexes (" + trackIndex + ", "
                + formatIndex + ")");
        this.trackIndex = trackIndex;
        this.formatIndex = formatIndex;
        if (playerView == null) {
            return;
        }

        // With thumbnails on, the player's track list is one higher than the caller's. A caller
        // index of 0 reaches the player as 1, while the field keeps 0, because only the parameter
        // is incremented.
        if (playerView.isThumbnailsEnabled()) {
            ++trackIndex;
        }
        playerView.setTrackSelection(trackIndex, formatIndex);
    }

    public void hideCaptions() {
        setVisibility(GONE);
        if (playerView != null) {
            playerView.notifyReady();
        }
    }

    public void showCaptions() {
        setVisibility(VISIBLE);
        if (playerView != null) {
            playerView.notifyPrepared();
        }
    }

    /**
     * Callbacks with empty bodies leave caption visibility as it is, so onAdsPaused neither hides
     * nor shows captions.
     */
    public AdsEventListener adsComponentListener = new AdsEventListener() {
        @Override
        public void onListenerRegistered() {
        }

        @Override
        public void onAdsLoaded(AdsInfo adsInfo) {

        }

        @Override
        public void onAdsStarted(AdCuePoint adCuePoint) {
            hideCaptions();
        }

        @Override
        public void onAdsError(String s) {
            showCaptions();
        }

        @Override
        public void onAdsEnded() {
            showCaptions();
        }

        @Override
        public void onAdsTapped() {

        }

        @Override
        public void onPauseContentRequested() {
            hideCaptions();
        }

        @Override
        public void onResumeContentRequested() {
            showCaptions();
        }

        @Override
        public void onAdsPlayheadUpdate(int i) {

        }

        @Override
        public void onAdsPaused() {

        }

        @Override
        public void onAdsResumed() {
            hideCaptions();
        }

        @Override
        public void onAdBufferingStarted() {

        }

        @Override
        public void onAdBufferingEnded() {

        }

        @Override
        public void onAdBreakStarted() {

        }

        @Override
        public void onAdBreakEnded() {

        }

        @Override
        public void onAllPostrollsEnded() {

        }
    };

    public AdsEventListener getAdsComponentListener() {
        return adsComponentListener;
    }

    public void updateDataTracks(List<TextTrackInfo> passedInDataTracks) {
        if (playerView == null) {
            return;
        }

        playerView.addTextTracks(passedInDataTracks);
    }

    /**
     * With no player attached this returns an immutable empty map, never null.
     */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        if (playerView == null) {
            return Collections.emptyMap();
        }
        return playerView.getDataTracks();
    }

    public void setFormatIndex(int formatIndex) {
        // Compares with the stored value, so repeating the current format index makes no call to
        // the player.
        if (formatIndex == this.formatIndex) {
            return;
        }
        this.formatIndex = formatIndex;

        if (playerView == null) {
            return;
        }

        playerView.setFormatIndex(formatIndex);
    }

    public void setTrackIndex(int trackIndex) {
        // The comparison uses the unshifted index, and the thumbnail offset is added only on the
        // way to the player.
        if (trackIndex == this.trackIndex) {
            return;
        }

        this.trackIndex = trackIndex;

        if (playerView == null) {
            return;
        }

        if (playerView.isThumbnailsEnabled()) {
            ++trackIndex;
        }
        playerView.setTrackIndex(trackIndex);
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // The invalidate and the reset of hasTextOutput run before the identity check, so they
        // happen even when the same player is passed again.
        invalidate();
        hasTextOutput = false;

        if (playerView == videoPlayerView) {
            return;
        }
        playerView = null;

        if (videoPlayerView == null) {
            return;
        }

        // Any other player type leaves playerView null, so captions stay unwired and only an error
        // is logged.
        if (videoPlayerView instanceof ExoVideoView) {
            playerView = (ExoVideoView) videoPlayerView;
            playerView.setTextRendererOutput(this);
        } else {
            AmpLog.logError(TAG,"Close Captioning not available in mode "
                    + videoPlayerView.getClass().getSimpleName());
        }
    }

    public AmpSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner view is created before initSubtitleView runs, because that method styles it,
        // and it fills this frame in both directions.
        cuesView = new SubtitleView(context, attrs);
        addView(cuesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initSubtitleView();
    }

    public final void initSubtitleView() {
        AmpUtils.checkModuleVersion(TAG, "9.9.6");
        // Applies the device's caption style and text size preferences, as ExoPlayer's
        // SubtitleView reads them.
        cuesView.setUserDefaultStyle();
        cuesView.setUserDefaultTextSize();
    }
}
