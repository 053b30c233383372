/*
 * Lays an ad surface over the player and runs ad breaks around the content video through an ad SDK
 * context. setVideoPlayerView hooks player events into messageHandler, whose codes start
 * initialization, report play and pause state, mark the content finished or tear down.
 * initializeAds builds the manager and context, attachWhenLaidOut waits for the container's layout
 * before submitAdRequest, and SDK events come back through eventListener. A completed request
 * splits the slots into preroll, midroll and postroll lists, which are played one slot at a time:
 * prerolls first, midrolls by a polling timer or a forward seek, postrolls after the content. When
 * a bidder is set, initializeAds only creates the context, and the request waits for
 * bidderCallback to report its bids.
 */
package ads.freewheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.akamai.amp.ads.AdPosition;
import com.akamai.amp.media.VideoPlayerContainer;

import ads.bidding.Bidder;
import ads.bidding.BidderCallback;
import ads.bidding.TargetingParam;

import ads.AdsEventListener;
import ads.AdsInfo;

import app.config.PlayerConfigHolder;
import player.util.AmpLog;
import app.metadata.MetadataEntry;
import app.player.ListenerSet;
import app.player.PlayerEventListener;
import app.mediasession.PlayerEventTypeKt;
import app.player.VideoPlayerView;
import app.ui.UIEventsListener;

import ads.request.AdIdentity;
import ads.request.AdRequest;
import ads.request.KeyValue;
import ads.request.TemporalSlot;
import ads.request.VideoAsset;
import admodel.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import player.util.PlayerLog;
import player.util.PlayerUtils;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * A FrameLayout holding one SurfaceView child. setVisibilities shows it in place of the player
 * while ads play and hides it otherwise.
 */
public class FreewheelAdView extends FrameLayout implements AdView {

    public static final String LOG_TAG = "d";
    /**
     * Null until setVideoPlayerContainer runs. Its size feeds getVideoDimensions, and its layout
     * pass gates attachWhenLaidOut.
     */
    public VideoPlayerContainer videoPlayerContainer;
    /**
     * When non-null, addSlotParams adds one temporal slot per entry, and message code 22 may start
     * initialization even without a duration.
     */
    public List<SlotConfig> slotConfigs;
    public Activity activity;
    public SurfaceView surfaceView;
    /**
     * adManager, adContext and constants are created together in initializeAdManager. A null
     * adContext means no context exists yet, or onDestroy has released it.
     */
    public hq.b_2 adManager = null;
    public tv.freewheel.ad.interfaces.a_2 adContext = null;
    public IConstants constants = null;
    public int networkId;
  public String siteSectionId;
  public String videoAssetId;
    public String adsUrl;
  public String profile;
    public VideoPlayerView playerView;
    /**
     * Filled by initializeAdManager through getEventTypes; registerFreewheelListeners subscribes
     * eventListener to each entry.
     */
    public List<String> eventTypes = new ArrayList<>();
    /**
     * Slot lists are filled by onAdManagerReady and consumed from the front: a slot is removed as
     * it is started, so each slot plays at most once.
     */
    public List<tv.freewheel.ad.interfaces.b_2> preRolls;
    /**
     * Content position in milliseconds, taken as getCurrentStreamPosition times 1000 on message
     * code 0. Every slot start resets it to 0. scheduleMidrollCheck uses it as the lower bound of
     * a seek.
     */
    public int lastPlayhead = 0;
    /**
     * Set only by startAdPlayback and cleared by onDestroy. It guards the state reports in
     * messageHandler and in finishAds.
     */
    public boolean initialized = false;
    /**
     * True between the slot-started and slot-ended events. pauseAds, resumeAds and message code 2
     * depend on it.
     */
    public boolean inAdBreak = false;
    /**
     * True from notifyAdStarted until handleAdImpressionEnd; updateAdPlayhead only ticks while it
     * holds.
     */
    public boolean adPlaying = false;
    /**
     * Set by the constructor, so loadConfig keeps the constructor arguments instead of the global
     * config.
     */
    public boolean configLocked = false;
    /**
     * Once set by message code 2, resumeAdPlayerOrFinish calls finishAds instead of resuming the
     * content.
     */
    public boolean contentFinished = false;
    /**
     * True while the click dialog is open; onResume then skips resuming the ads so the paused slot
     * stays paused.
     */
    public boolean clickPending = false;
    /**
     * adBuffering and errorOccurred each suppress playhead ticks in updateAdPlayhead while they
     * are true.
     */
    public boolean adBuffering = false;
    public boolean errorOccurred = false;
    public boolean adsEnabled = true;
    public ListenerSet<AdsEventListener<FreewheelAdInfo>> listeners = new ListenerSet<>();
    public FreewheelAdInfo lastAdInfo;
    public List<tv.freewheel.ad.interfaces.b_2> midRolls;
    public List<tv.freewheel.ad.interfaces.b_2> postRolls;
    /**
     * Replaced on each startMidrollTimer and cancelled in finishAds and onDestroy.
     */
    public Timer midrollTimer = null;
    /**
     * The self-reposting playhead runnable. cancelPlayheadTask removes it and nulls it.
     */
    public Runnable pendingTask;
    /**
     * The slot most recently started by the play methods; pauseAds and resumeAds act on it.
     */
    public tv.freewheel.ad.interfaces.b_2 currentSlot;
    /**
     * When true, a touch on an ad pauses its slot and opens the dialog, and submitAdRequest also
     * sets one global parameter to "false".
     */
    public boolean customParamsSet = false;
    public String dialogMessage;
    public tv.freewheel.ad.interfaces.b_2 pausedSlot = null;
    /**
     * midrollIndex, adPlaying timing aside, is only declared here and is read nowhere in this
     * class.
     */
    public int midrollIndex = -1;
    /**
     * Counts the ads started in the current slot. handleSlotStarted and handleSlotEnded reset it,
     * and createAdInfo increments it.
     */
    public int eventCounter = 0;
    /**
     * Set by message code 22 or by setVideoPlayerView's callers through setVideoDuration. When
     * positive it is sent as the asset duration; otherwise the timeline duration is sent.
     */
    public int videoDuration = 0;
    /**
     * Ticks since the last impression. handleAdImpression resets it to 0 and updateAdPlayhead
     * reports and then increments it.
     */
    public int playheadCounter = 0;
    public long playheadIntervalMs = 1000;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructed this
     * view.
     */
    public Handler handler = new Handler();
    public Bidder bidder;
    public List<TargetingParam> bids = new ArrayList<>();
    /**
     * When false, notifyAdStarted and handleAdImpressionEnd leave the progress bar as it is.
     */
    public boolean progressBarEnabled = true;
    /**
     * Set by the ad-resumed event and cleared by message code 1 and by each submitAdRequest. While
     * it is true, playhead ticks are skipped.
     */
    public boolean previousEventResume = false;

    /**
     * Each entry is copied into every ad request as a key-value pair by applyMetadataParams.
     */
    public Map<String, String> adRequestMetadata;
    /**
     * After a seek, checks for midrolls crossed by the seek, except when the position equals the
     * timeline duration, that is a seek to the very end.
     */
    public UIEventsListener uiEventsListener = new UIEventsListener() {
        @Override
        public void onSeek()
        {
            if (playerView != null &&
                playerView.getTimelineDuration() != playerView.getCurrentTimelinePosition()) {
                scheduleMidrollCheck();
            }
        }
    };
    /**
     * With a bidder, the ad request waits for onBidsFound or onBidsNotFound instead of being sent
     * from initializeAds.
     */
    public BidderCallback bidderCallback = new BidderCallback() {

        @Override
        public void onBidderSet(Bidder bidder) {
            PlayerLog.logDebug(LOG_TAG, "setBidder: " + bidder);
            FreewheelAdView.this.bidder = bidder;
        }

        @Override
        public void onBidsFound(List<TargetingParam> bids) {
            PlayerLog.logDebug(LOG_TAG, "onBidsFound: " + bids);
            // The bids are stored before initializeAds so that submitAdRequest, reached through
            // attachWhenLaidOut, can add them to the request.
            setRequestParameters(bids);
            initializeAds();
            // The context is still null when ads are disabled, because initializeAds returns
            // early; nothing more can run then.
            if (adContext == null) {
                return;
            }
            // Done here rather than in initializeAds, because with a bidder present initializeAds
            // only creates the context.
            attachWhenLaidOut();
            startAdPlayback();
        }

        @Override
        public void onBidsNotFound() {
            PlayerLog.logDebug(LOG_TAG, "onBidsNotFound");
            // Reuses the found path with null bids, for which applyBidParams adds nothing, so the
            // request still goes out.
            onBidsFound(null);
        }
    };

    /**
     * Forwards each player event code to messageHandler, so the handling runs on the main looper.
     * It returns false only when that handler is missing.
     */
    public PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public boolean onPlayerEvent(int event) {
            if (messageHandler == null) {
                PlayerLog.logError(LOG_TAG, "onPlayerEvent() messageHandler is NULL, " + PlayerEventTypeKt.eventName(event));
                return false;
            }

            messageHandler.sendEmptyMessage(event);
            return true;
        }
    };


    /**
     * Dispatches SDK events by comparing the type string with values from constants. It is
     * registered only after initializeAdManager has set constants.
     */
    public hq.f_2 eventListener =
            new hq.f_2() {

                @Override
                public void a(hq.e_2 event) {

                    String type = event.getType();

                    PlayerLog.logDebug(LOG_TAG, "Event type: " + type);

                    if (type.equals(constants.d0())) {
                        // Branches to success or failure by the event's data, then loads the slot
                        // lists or falls back to the content.
                        handleRequestComplete(event);
                    } else if (type.equals(constants.f0())) {
                        // SLOT_STARTED event
                        errorOccurred = false;
                        handleSlotStarted(event);
                    } else if (type.equals(constants.a0())) {
                        // SLOT_ENDED event
                        handleSlotEnded(event);
                    } else if (type.equals(constants.W())) {
                        // AD_IMPRESSION event
                        errorOccurred = false;
                        // When the impression cannot be matched to a slot and ad, listeners still
                        // get an ad-started call with an empty info, so adPlaying and onAdsStarted
                        // stay paired with the later impression end.
                        if (!handleAdImpression(event)) {
                            MetadataEntry data = new MetadataEntry();

                            FreewheelAdInfo adInfo = new FreewheelAdInfo(data, null);
                            notifyAdStarted(adInfo);
                        }
                    } else if (type.equals(constants.l())) {
                        // AD_IMPRESSION_END event
                        handleAdImpressionEnd();
                    } else if (type.equals(constants.q())) {
                        // Blocks playhead ticks until a slot start, an impression or a resume
                        // event clears the flag again.
                        errorOccurred = true;
                        handleAdError(event);
                    } else if (type.equals(constants.x())) {
                        // BUFFERING_BEGIN
                        notifyBufferingStarted();
                    } else if (type.equals(constants.s())) {
                        // BUFFERING_COMPLETE event
                        notifyBufferingEnded();
                    } else if (type.equals(constants.K())) {
                        // Ad resumed
                        previousEventResume = true;
                        errorOccurred = false;
                    }
                }
            };

    /**
     * Receives player event codes from playerEventListener on the main looper. Codes not listed
     * here fall through to super.
     */
    public Handler messageHandler =
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        previousEventResume = false;
                        break;

                    case 0:
                        // After the content ends, the last recorded position is kept instead of
                        // being overwritten.
                        if(!playerView.isEnded()) {
                            // Example: a stream position of 12 gives 12000.
                            lastPlayhead = playerView.getCurrentStreamPosition() * 1000;
                        }
                        break;

                    case 15:
                        // initialized is only true after startAdPlayback, which needed a context,
                        // so adContext is in place here until onDestroy.
                        if(initialized) {
                            adContext.w(IConstants.VideoState.PLAYING);
                        }
                        break;

                    case 16:
                        if(initialized) {
                            adContext.w(IConstants.VideoState.PAUSED);
                        }
                        break;

                    case 2:
                        contentFinished = true;
                        // During an ad break finishing is deferred: handleSlotEnded calls
                        // resumeAdPlayerOrFinish, which sees contentFinished and calls finishAds.
                        if (!inAdBreak) finishAds();
                        break;

                    case 3:
                        initializeAds();
                        break;

                    case 22:
                        videoDuration = playerView.getMediaResource().getDuration();
                        // Repeated 22 codes do not build a second context, because
                        // initializeAdManager returns when one already exists.
                        if (videoDuration > 0 || slotConfigs != null) {
                            AmpLog.logDebug(LOG_TAG, "video duration or ad slots were provided manually, ad initialization can start now");
                            initializeAds();
                        } else {
                            AmpLog.logDebug(LOG_TAG, "video duration is not available yet, waiting for the player to extract it");
                        }
                        break;

                    case 23:
                        FreewheelAdView.this.onDestroy();
                        break;
                }

                super.handleMessage(msg);
            }
        };

    /**
     * The Context must be an Activity, or the cast below throws a ClassCastException.
     */
    public FreewheelAdView(
      Context activity,
      int networkId,
      String adsUrl,
      String siteSectionId,
      String videoAssetId,
      String profile) {
        super(activity);
        PlayerUtils.checkModuleVersion(LOG_TAG, "9.9.6");
        this.activity = (Activity) activity;
        this.networkId = networkId;
        this.adsUrl = adsUrl;
        this.profile = profile;
        this.siteSectionId = siteSectionId;
        this.videoAssetId = videoAssetId;
        configLocked = true; // Locks the configuration against the player config.

        // The surface becomes a child of this view, so submitAdRequest later passes this view, the
        // surface's parent, to the context.
        createSurfaceView(activity);
        // playerView is still null here, so this call has no effect until a player view is set.
        setProgressBarVisible(true);

        PlayerLog.logDebug(LOG_TAG, String.format("FreeWheel component created: networkId(%s) adsURL(%s) siteSectionId(%s) videoAssetId(%s) profile(%s)", networkId, adsUrl, siteSectionId, videoAssetId, profile));
    }

    /**
     * Picks the touch target for ads: the first child that is a tq.d_2 instance, or else this
     * view.
     */
    private View getAdViewOrThis() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child instanceof tq.d_2) {
                return child;
            }
        }

        return this;
    }

    /**
     * Uses the container's size. When there is no container or it is not laid out yet, it uses the
     * screen size divided by density. It returns null only without a context. Example: a screen of
     * 1080x1920 px at density 3.0 gives 360x640 before toDisplayValue.
     */
    private AdSize getVideoDimensions() {
        Context ctx = getContext();
        int videoWidth = videoPlayerContainer != null ? videoPlayerContainer.getWidth() : 0;
        int videoHeight = videoPlayerContainer != null ? videoPlayerContainer.getHeight() : 0;

        if (ctx == null) {
            return null;
        }

        if (videoWidth == 0 || videoHeight == 0) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            videoWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
            videoHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        }

        return new AdSize(DisplayUtil.toDisplayValue(videoWidth, ctx), DisplayUtil.toDisplayValue(videoHeight, ctx));
    }

    /**
     * Keeps this view and the player view mutually exclusive. playerView must already be set.
     */
    private void setVisibilities(boolean isAdPlaying) {
        this.setVisibility(isAdPlaying ? VISIBLE : GONE);
        playerView.setVisibility(!isAdPlaying ? VISIBLE : GONE);
    }

    public final void notifyBufferingEnded() {
        // Read by updateAdPlayhead, which skips ticks while an ad buffers.
        adBuffering = false;
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdBufferingEnded();
        }
    }

    public final void notifyBufferingStarted() {
        adBuffering = true;
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdBufferingStarted();
        }
    }

    /**
     * createAdInfo increments eventCounter, the playhead ticker restarts from now, and touches on
     * the ad view now refer to this ad and slot. It always returns true.
     */
    public final boolean playAdInSlot(tv.freewheel.ad.interfaces.b_2 slot, int count, hq.a_2 ad) {
        FreewheelAdInfo adInfo = createAdInfo(slot, ad, count);
        schedulePlayheadUpdate();
        notifyAdStarted(adInfo);
        setAdTouchListener(ad, slot);
        PlayerLog.logDebug(LOG_TAG, "onAdStarted " + adInfo.position);
        return true;
    }

    public final void notifyAdsTapped() {
        PlayerLog.logDebug(LOG_TAG, "onAdTapped");
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdsTapped();
        }
    }

    /**
     * Asks listeners to pause the content, swaps to the ad view, and stops the player through
     * pauseForAudioLoss.
     */
    public final void showAdPlayer() {
        notifyPauseContentRequested();
        setVisibilities(true);
        playerView.onBeforePlayback();
        playerView.pauseForAudioLoss();
    }

    /**
     * Hides the ad view first. It then either restarts the content or, with no player or with the
     * content already finished, runs the end-of-content path in finishAds.
     */
    public final void resumeAdPlayerOrFinish() {
        setAdsVisible(false);

        if (playerView != null && !contentFinished) {
            notifyResumeContentRequested();
            playerView.onPlayerStopped();
            playerView.bringToFront();
            playerView.play();
        } else {
            finishAds();
        }
    }

    /**
     * Reports the failure to listeners and then falls back to the content, so a failed request
     * never leaves the player paused.
     */
    public final void handleRequestFailed(String errorMessage) {
        notifyRequestFailed(errorMessage);

        PlayerLog.logDebug(LOG_TAG, "Request failed. Playing main content.");
        startMainVideo();
    }

    public final void notifyPauseContentRequested() {
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onPauseContentRequested();
        }
    }

    public final void notifyResumeContentRequested() {
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onResumeContentRequested();
        }
    }

    /**
     * Acts only inside an ad break, on currentSlot, which the play methods set before starting a
     * slot. Stopping the ticker freezes the playhead count until resumeAds restarts it.
     */
    public final void pauseAds() {
        if (inAdBreak) {
            currentSlot.pause();
            cancelPlayheadTask();

            for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
                listener.onAdsPaused();
            }
        }
    }

    public final void startMainVideo() {
        PlayerLog.logDebug(LOG_TAG, "Starting main video");
        PlayerLog.logDebug(LOG_TAG, "video view playing main video");
        resumeAdPlayerOrFinish();
    }

    /**
     * Finds the first midroll within 1000 ms of the content position and plays it on the main
     * looper. Example: content at 30 s gives 30000; a slot whose U() is 31 gives 31000, a distance
     * of 1000, so it plays. If none is that close, it returns.
     */
    public final void playNearestMidroll() {
        int position = 0;

        if (midRolls != null) {
            while (position < midRolls.size()) {
                tv.freewheel.ad.interfaces.b_2 midroll = midRolls.get(position);
                int playHeadInMiliseconds = playerView.getCurrentStreamPosition() * 1000;
                int adPlayHeadInMiliseconds = ((int) midroll.U()) * 1000;
                double distance = adPlayHeadInMiliseconds > playHeadInMiliseconds
                    ? ((double) (adPlayHeadInMiliseconds - playHeadInMiliseconds))
                    : playHeadInMiliseconds - adPlayHeadInMiliseconds;
                if (distance <= 1000) {
                    PlayerLog.logDebug(LOG_TAG, "Playing midroll or overlay slot:" + midroll.W());
                    break;
                }
                position++;
            }

            // Reaching the end of the scan means no slot qualified.
            if (position == midRolls.size()) {
                return;
            }
        }

        // With null midRolls the index stays 0, and the posted runnable returns at its own null
        // check.
        final int taskPosition = position;
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Rechecked because seeks and earlier runnables can shrink the list between the
                // scan and this run.
                if (midRolls == null || midRolls.size() <= taskPosition) {
                    return;
                }

                currentSlot = midRolls.get(taskPosition);
                // Removed before playing, so the next 500 ms tick cannot start the same slot
                // again.
                midRolls.remove(taskPosition);
                PlayerLog.logError(LOG_TAG, "fwPauseMidrollSlots.remove " + currentSlot.W());
                showAdPlayer();
                lastPlayhead = 0;
                currentSlot.i0();
            }
        });
    }

    /**
     * Called after each ad's impression ends, with that ad's position. A preroll starts the next
     * preroll or the content, a midroll restarts polling, and a postroll starts the next postroll
     * or completes.
     */
    public final void playAdsAt(AdPosition position) {
        switch (position) {
            case PREROLL:
                playPrerolls();
                break;
            case MIDROLL:
                startMidrollTimer();
                break;
            case POSTROLL:
                playPostrolls();
                break;
            default:
                break;
        }
    }

    /**
     * Polls every 500 ms, after a 500 ms delay. The Timer thread only queues playNearestMidroll
     * onto the player's runnable queue. An older timer is cancelled first so only one poller runs.
     * Once the list is empty the ticks do nothing, but the timer stays scheduled until finishAds
     * or onDestroy cancels it.
     */
    public final void startMidrollTimer() {
        if (midRolls == null || midRolls.size() <= 0) {
            return;
        }

        PlayerLog.logDebug(LOG_TAG, "Start midroll/overlay timer");
        if (midrollTimer != null) {
            midrollTimer.cancel();
        }
        midrollTimer = new Timer();
        midrollTimer.scheduleAtFixedRate(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 if (midRolls == null || midRolls.size() <= 0) {
                                                     return;
                                                 }

                                                 playerView.queueRunnable(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         playNearestMidroll();
                                                     }
                                                 });
                                             }
                                         }, 500, 500);
    }

    /**
     * Plays one postroll per call. Later ones start from handleAdImpressionEnd through playAdsAt.
     * With the list empty it reports completion to the context and hides the ads. With a null list
     * it does nothing.
     */
    public final void playPostrolls() {
        if (postRolls != null) {
            int postrollsSize = postRolls.size();
            PlayerLog.logDebug(LOG_TAG, "Postrolls found: " + postrollsSize);

            if (postrollsSize > 0) {
                currentSlot = postRolls.remove(0);
                PlayerLog.logDebug(LOG_TAG, "Playing Postrolls slot: " + currentSlot.W());
                lastPlayhead = 0;
                currentSlot.i0();
            } else {
                PlayerLog.logDebug(LOG_TAG, "Finished all Postrolls.");
                setVisibility(INVISIBLE);
                adContext.w(IConstants.VideoState.COMPLETED);
                setAdsVisible(false);
            }
        }
    }

    /**
     * Starts the next preroll and returns. With no prerolls left, or a null list, it starts the
     * content. A null entry returns without starting the content.
     */
    public final void playPrerolls() {
        if (preRolls != null) {
            int size = preRolls.size();
            if (size <= 0) {
                PlayerLog.logDebug(LOG_TAG, "Finished all prerolls. Starting main content.");
            } else {
                currentSlot = preRolls.remove(0);

                if (currentSlot == null) {
                    PlayerLog.logError(LOG_TAG, "currentSlot is NULL");
                    return;
                }

                PlayerLog.logDebug(LOG_TAG, "Playing preroll slot: " + currentSlot.W());
                lastPlayhead = 0;
                currentSlot.i0();
                return;
            }
        }

        startMainVideo();
    }

    /**
     * Runs after a seek, only when the seek target lies past lastPlayhead. Scanning from the end
     * picks the latest midroll strictly between the two positions. Example: lastPlayhead 10000 and
     * a seek to 95 s give 95000; with midrolls at 30 and 60, the 60 s slot plays and the 30 s slot
     * stays in the list.
     */
    public final void scheduleMidrollCheck() {
        // Captured now, while lastPlayhead is read when the posted runnable runs.
        final int position = playerView.getCurrentStreamPosition() * 1000;

        if (lastPlayhead < position) {
            android.os.Handler h = new android.os.Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (midRolls == null) {
                        return;
                    }

                    for (int i = midRolls.size() - 1; i >= 0; i--) {
                        tv.freewheel.ad.interfaces.b_2 adModel = midRolls.get(i);
                        int adPosition = ((int) adModel.U()) * 1000;

                        if (position > adPosition && lastPlayhead < adPosition) {
                              playMidrollFromIndex(adModel, i);
                              break;
                        }
                    }
                }
            });
        }
    }

    /**
     * adIndex must still point at adModel in midRolls, because that entry is removed by index
     * before the slot starts.
     */
    public final void playMidrollFromIndex(tv.freewheel.ad.interfaces.b_2 adModel, int adIndex) {
        PlayerLog.logDebug(LOG_TAG, "" + adModel.W());
        currentSlot = adModel;
        if (midRolls != null) {
            this.midRolls.remove(adIndex);
        }

        showAdPlayer();

        lastPlayhead = 0;
        currentSlot.i0();
    }

    /**
     * Starts every ad in the slot whose id matches. The total passed on is the slot's ad count, at
     * least 1. Since playAdInSlot always returns true, the result is false only when no ad
     * matched, which makes the caller fall back to an empty info.
     */
    public final boolean playAdsMatchingId(tv.freewheel.ad.interfaces.b_2 slotMatch, int adMatchingId) {
        List<hq.a_2> adsInSlot = slotMatch.z();
        int adsCountInSlot = Math.max(adsInSlot.size(), 1);
        boolean allAdsStarted = true;
        boolean anyMatched = false;

        for (hq.a_2 adInSlot : adsInSlot) {
            int adId = adInSlot.getAdId();
            if (adId == adMatchingId) {
                anyMatched = true;
                if (allAdsStarted && playAdInSlot(slotMatch, adsCountInSlot, adInSlot)) {
                    continue;
                } else {
                    // Couldn't start all matching ads
                    allAdsStarted = false;
                }
            }
        }

        return allAdsStarted && anyMatched;
    }

    /**
     * It succeeds only when the type is the request-complete constant and the success flag's text
     * parses with Boolean.valueOf as true. Otherwise the message entry is passed to
     * handleRequestFailed.
     */
    public final void handleRequestComplete(hq.e_2 event) {
        String eventType = event.getType();

        String success = event.getData().get(constants.S()).toString();
        if (!constants.d0().equals(eventType) || !Boolean.valueOf(success)) {
            String message = event.getData().get(constants.m()).toString();
            handleRequestFailed(message);
        } else {
            PlayerLog.logDebug(LOG_TAG, "Request completed successfully");
            onAdManagerReady();
        }
    }

    /**
     * Only inside an ad break. It restarts the playhead ticker that pauseAds cancelled.
     */
    public final void resumeAds() {
        if (inAdBreak) {
            currentSlot.resume();

            for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
                listener.onAdsResumed();
            }

            schedulePlayheadUpdate();
        }
    }

    /**
     * Each bid becomes one key-value pair on the request. A null request or null bids add nothing.
     */
    public final void applyBidParams(AdRequest adRequest, List<TargetingParam> bids) {
        if (adRequest == null) {
            return;
        }

        if (bids == null) {
            return;
        }

        for (TargetingParam param : bids) {
            String name = param.getKey();
            String value = param.getValue();
            adRequest.addKeyValue(new KeyValue(name, value));
            PlayerLog.logDebug(LOG_TAG, "setRequestConfigParams: " + name + ", " + value);
        }
    }

    /**
     * Copies the ad settings from the global config only when FreeWheel is enabled there, metadata
     * exists and configLocked is false. Since the constructor sets configLocked, it returns before
     * copying unless that flag is cleared.
     */
    public final void loadConfig() {
        PlayerConfigHolder configHolderInstance = PlayerConfigHolder.getInstance();

        if (!configHolderInstance.freewheelEnabled) {
            return;
        }

        MetadataEntry metadata = configHolderInstance.metadata;

        if (metadata == null) {
            return;
        }

        if (configLocked) {
            return;
        }

        networkId = metadata.getCount();
        adsUrl = metadata.getName();
        profile = metadata.getType();
        siteSectionId = metadata.getSource();
        videoAssetId = metadata.getTag();
        adsEnabled = metadata.isEnabled();
    }

    /**
     * "Yes" calls o0().q0 on the ad with constants.X() and clears clickPending without resuming.
     * "No" and a cancel, which includes a touch outside, resume the slot paused by
     * pauseForClickAd.
     */
    public final void showAdDialog(final hq.a_2 ad) {
        AlertDialog.Builder builder = new AlertDialog.Builder(playerView.getContext());
        builder.setTitle("Advertisement");
        builder.setMessage(dialogMessage);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton(
            "Yes",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ad.o0().q0(constants.X());
                    clickPending = false;
                }
            });

        builder.setNegativeButton(
            "No",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clickPending = false;
                    resumePausedSlot();
                }
            });

        Dialog dialog = builder.create();
        dialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resumePausedSlot();
                    clickPending = false;
                }
            });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows or hides the progress bar and swaps between the ad view and the player view in one
     * step.
     */
    public final void setAdsVisible(boolean isVisible) {
        setProgressBarVisible(isVisible);
        setVisibilities(isVisible);
    }

    /**
     * pausedSlot lets the dialog resume this slot later. clickPending stops onResume from resuming
     * ads while the dialog is open.
     */
    public final void pauseForClickAd(tv.freewheel.ad.interfaces.b_2 slot, hq.a_2 ad) {
        slot.pause();
        pausedSlot = slot;
        showAdDialog(ad);
        clickPending = true;
    }

    /**
     * onStart, onStop and onRestart forward the activity state only once a context exists.
     */
    @Override
    public void onStart() {
        PlayerLog.logDebug(LOG_TAG, "onStart()");
        if (adContext != null) {
            adContext.e(IConstants.ActivityState.STARTED);
        }
    }

    /**
     * Hides the bar whenever the player is buffering, whatever visible says. It does nothing
     * without a player view.
     */
    public final void setProgressBarVisible(boolean visible) {
        if (playerView != null) {
            View progressControlBar = playerView.getProgressBarControl();

            if (progressControlBar != null) {
                progressControlBar.setVisibility(visible && !playerView.isBuffering() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        PlayerLog.logDebug(LOG_TAG, "onStop()");
        if (adContext != null) {
            adContext.e(IConstants.ActivityState.STOPPED);
        }
    }

    /**
     * Ends the break: it resets the per-slot counter, stops the ticker and notifies listeners. If
     * the last ad built by createAdInfo reports isLast, listeners hear that all postrolls ended;
     * otherwise the content resumes or finishAds runs.
     */
    public final void handleSlotEnded(hq.e_2 event) {
        PlayerLog.logDebug(LOG_TAG, "slot ended listener");
        inAdBreak = false;
        eventCounter = 0;
        cancelPlayheadTask();
        setProgressBarVisible(false);

        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdBreakEnded();
        }


        if (lastAdInfo != null && lastAdInfo.isLast()) {
            for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
                listener.onAllPostrollsEnded();
            }
        } else {
            resumeAdPlayerOrFinish();
        }
    }

    @Override
    public void onRestart() {
        PlayerLog.logDebug(LOG_TAG, "onRestart()");
        if (adContext != null) {
            adContext.e(IConstants.ActivityState.RESTARTED);
        }
    }

    /**
     * Resets the tick count, then resolves the slot through adContext.H with the slot id and reads
     * the ad id, which must be an Integer. It returns false when the event, data, slot id, slot or
     * ad id is missing.
     */
    public final boolean handleAdImpression(hq.e_2 event) {
        PlayerLog.logDebug(LOG_TAG, "adImpression");
        playheadCounter = 0;
        setProgressBarVisible(false);

        if (event == null) {
            return false;
        }

        HashMap<String, Object> data = event.getData();

        if (data == null) {
            return false;
        }

        Object slotIdValue = data.get(constants.c());
        Object adIdValue;

        if (slotIdValue == null) {
            return false;
        }

        tv.freewheel.ad.interfaces.b_2 slotMatch = adContext.H((String) slotIdValue);
        if (slotMatch == null) {
            return false;
        }

        adIdValue = data.get(constants.A());
        if (adIdValue == null) {
            return false;
        }

        return playAdsMatchingId(slotMatch, (Integer) adIdValue);
    }

    /**
     * Marks the break as started and restarts the per-slot ad numbering.
     */
    public final void handleSlotStarted(hq.e_2 event) {
        PlayerLog.logDebug(LOG_TAG, "slot started listener");
        inAdBreak = true;
        eventCounter = 0;
        setProgressBarVisible(true);

        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdBreakStarted();
        }
    }

    /**
     * Returns the value unchanged, as convertFromDisplayValue does.
     */
    @Override
    public int convertToDisplayValue(int densityIndependentPixels) {
        return densityIndependentPixels;
    }

    /**
     * After each ad, this chains to the next step for that ad's position through playAdsAt.
     * Example: when a preroll ad ends, the next preroll slot or the content starts.
     */
    public final void handleAdImpressionEnd() {
        PlayerLog.logDebug(LOG_TAG, "adImpressionEnd");
        adPlaying = false;

        if (progressBarEnabled) {
            setProgressBarVisible(true);
        }

        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdsEnded();
        }

        if (lastAdInfo != null) {
            playAdsAt(lastAdInfo.position);
        }
    }

    public final void throwUnsupported(String message) {
        throw new IllegalStateException(message + "() is not meant to be used with Freewheel");
    }

    /**
     * A null listener is ignored. A new listener gets onListenerRegistered right away.
     */
    @Override
    public void addEventListener(AdsEventListener wrapper) {
        PlayerLog.logDebug(LOG_TAG, "addEventListener " + wrapper);
        if (wrapper == null) {
            return;
        }

        listeners.add(wrapper);
        wrapper.onListenerRegistered();
    }

    /**
     * Subscribes eventListener to every type in eventTypes. It does nothing before
     * initializeAdManager has set the context.
     */
    public final void registerFreewheelListeners() {
        if (eventTypes == null) {
            return;
        }

        if (adContext == null) {
            return;
        }

        int count = eventTypes.size();
        for (int i = 0; i < count; i++) {
            adContext.v(eventTypes.get(i), eventListener);
        }
    }

    /**
     * Replaces any running ticker. Each run queues updateAdPlayhead on the player and posts
     * pendingTask again after playheadIntervalMs, so with the default 1000 ms the ticks come about
     * once a second until cancelPlayheadTask runs.
     */
    public void schedulePlayheadUpdate() {
        cancelPlayheadTask();
        pendingTask =
            new Runnable() {
                @Override
                public void run() {
                    playerView.queueRunnable(new Runnable() {
                            @Override
                            public void run() {
                                updateAdPlayhead();
                                handler.postDelayed(pendingTask, playheadIntervalMs);
                            }
                        });
                }
            };
        handler.postDelayed(pendingTask, playheadIntervalMs);
    }

    @Override
    public int convertFromDisplayValue(int densityDependentPixels) {
        return densityDependentPixels;
    }

    /**
     * The metadata entries are added after the bid pairs and the asset, in the map's iteration
     * order.
     */
    public final void applyMetadataParams(AdRequest adRequest) {
        if (adRequestMetadata == null) {
            return;
        }

        for (String key : adRequestMetadata.keySet()) {
            String value = adRequestMetadata.get(key);
            adRequest.addKeyValue(new KeyValue(key, value));
        }
    }

    /**
     * Reports the counter and then increments it, so the first tick after an impression reports 0
     * and the next reports 1. No tick is reported while the user has paused, the ad buffers, the
     * last event was a resume, or an error occurred.
     */
    public final void updateAdPlayhead() {
        if (adPlaying) {
            if (playerView.isPausedByUser()) {
                return;
            }

            if (adBuffering) {
                PlayerLog.logDebug(LOG_TAG, "Ad is BUFFERING, the ad playhead is NOT being updated");
                return;
            }

            if (previousEventResume) {
                PlayerLog.logDebug(LOG_TAG, "previousEventIsAdResume, the ad playhead is NOT being updated");
                return;
            }

            if (errorOccurred) {
                PlayerLog.logDebug(LOG_TAG, "isEventError, the ad playhead is NOT being updated");
                return;
            }

            for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
                listener.onAdsPlayheadUpdate(playheadCounter);
            }

            playheadCounter += 1;
        }
    }

    /**
     * Returning false lets the touch continue to the view's normal handling after the tap is
     * reported.
     */
    public final void setAdTouchListener(final hq.a_2 ad, final tv.freewheel.ad.interfaces.b_2 slotMatch) {
        getAdViewOrThis()
            .setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View viewArg, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            notifyAdsTapped();
                            if (customParamsSet) {
                                pauseForClickAd(slotMatch, ad);
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Reports completion when initialized and stops midroll polling. It shows the ad view, empties
     * the remaining midrolls so no poll or seek can start one, and then plays the postrolls.
     */
    public final void finishAds() {
        if (initialized) {
            adContext.w(IConstants.VideoState.COMPLETED);
        }

        if (midrollTimer != null) {
            midrollTimer.cancel();
            midrollTimer = null;
        }

        setVisibilities(true);

        if (midRolls != null && midRolls.size() > 0) {
            midRolls.removeAll(midRolls);
        }

        playPostrolls();
    }

    public String getAdsURL() {
        return adsUrl;
    }

    public BidderCallback getBidderCallback() {
        return bidderCallback;
    }

    /**
     * Only midrolls not yet played are listed, because each is removed from midRolls as it starts.
     * The list is empty before a request completes.
     */
    public List<FreewheelAdInfo> getCuePoints() {
        List<FreewheelAdInfo> cuePoints = new ArrayList<>();

        if (midRolls == null) {
            return cuePoints;
        }

        for (tv.freewheel.ad.interfaces.b_2 slot : midRolls) {
            FreewheelAdInfo cue = new FreewheelAdInfo(new MetadataEntry(), null);
            cue.timePosition = slot.U();
            cuePoints.add(cue);
        }

        return cuePoints;
    }

    public String getExternalLibVersion() {
        return "6.33.0-99b42ba0-201912122303";
    }

    /**
     * Always returns false after logging.
     */
    public boolean getPlayButtonVisibilityOnAds() {
        logUnsupported("getPlayButtonVisibilityOnAds");
        return false;
    }

    @Override
    public UIEventsListener getUIEventsListener() {
        return uiEventsListener;
    }

    /**
     * Each slot's position name picks the slot URL constant. An unknown name keeps the value
     * chosen for the previous slot. Example: slots named "preroll" then "other" both get the
     * preroll constant.
     */
    public final void addSlotParams(String baseURL, AdRequest request) {
        if (slotConfigs == null) {
            return;
        }

        String baseSlotURL = baseURL;
        for (SlotConfig slot : slotConfigs) {
            switch (slot.getPositionName()) {
                case "preroll":
                    baseSlotURL = constants.d();
                    break;
                case "postroll":
                    baseSlotURL = constants.e();
                    break;
                case "midroll":
                    baseSlotURL = constants.b();
                    break;
                default:
                    break;
            }

            request.addSlot(new TemporalSlot(slot.getSlotId(), baseSlotURL, slot.getTimePosition()));
        }
    }

    /**
     * Returns when ads are disabled. With a bidder it only creates the context, and bidderCallback
     * sends the request later. Without one it starts everything once, guarded by initialized.
     */
    public final void initializeAds() {
        if (!adsEnabled) {
            PlayerLog.logError(LOG_TAG, "Ads marked as disabled, Freewheel was not initialized");
            return;
        }

        if (bidder != null) {
            // Wait for the bidder before requesting ads
            initializeAdManager();
        } else if (!initialized) {
            // Initialize freewheel ads right away
            initializeAdManager();
            attachWhenLaidOut();
            startAdPlayback();
        }
    }

    /**
     * Resumes and forgets the slot paused for a click. A second call does nothing.
     */
    public final void resumePausedSlot() {
        if (pausedSlot == null) {
            return;
        }

        pausedSlot.resume();
        pausedSlot = null;
    }

    /**
     * Reports PLAYING and then PAUSED to the context and pauses the player, which leaves the
     * content held until a slot or startMainVideo resumes it. adContext and playerView must be
     * set.
     */
    public final void startAdPlayback() {
        adContext.w(IConstants.VideoState.PLAYING);
        playerView.onBeforePlayback();
        playerView.pauseForAudioLoss();
        adContext.w(IConstants.VideoState.PAUSED);
        initialized = true;
    }

  /**
   * Any class other than PREROLL and POSTROLL, including null, maps to MIDROLL.
   */
  public final AdPosition toAdPosition(IConstants.TimePositionClass timePositionClass) {
    if (timePositionClass == IConstants.TimePositionClass.PREROLL) {
      return AdPosition.PREROLL;
    } else if (timePositionClass == IConstants.TimePositionClass.POSTROLL) {
      return AdPosition.POSTROLL;
    } else {
      return AdPosition.MIDROLL;
    }
  }

  /**
   * Uses the activity field rather than the context argument; the surface fills this view.
   */
  public final void createSurfaceView(Context context) {
    surfaceView = new SurfaceView(activity);
    LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    PlayerLog.logDebug(
        LOG_TAG, "createSurfaceView LayoutParams: " + params.width + "x" + params.height);
    this.addView(surfaceView, params);
  }

    public final void cancelPlayheadTask() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

  /**
   * Builds the request from the dimensions, bids, identity, asset, metadata and slots. It aborts
   * when no context exists, then hands the context the activity and this view, registers the
   * listeners and submits with Q.
   */
  public final void submitAdRequest() {
    PlayerLog.logDebug(LOG_TAG, "submitting Ad Request");

        AdSize dimensions = getVideoDimensions();
        AdRequest adRequest;
        if (dimensions == null) {
            adRequest = new AdRequest(adsUrl, profile);
        } else {
            adRequest = new AdRequest(adsUrl, profile, dimensions);
        }

        applyBidParams(adRequest, this.bids);
        adRequest.setIdentity(new AdIdentity(siteSectionId, IConstants.IdType.CUSTOM));
        adRequest.setVideoAsset(
            new VideoAsset(
                videoAssetId,
                IConstants.IdType.CUSTOM,
                videoDuration > 0 ? videoDuration : playerView.getTimelineDuration(),
                IConstants.VideoAssetDurationType.EXACT,
                IConstants.VideoAssetAutoPlayType.ATTENDED));

        applyMetadataParams(adRequest);
        addSlotParams("", adRequest);

        if (adContext == null) {
          PlayerLog.logError(LOG_TAG, "Freewheel context is not initialized, Ad request aborted");
          return;
        }

        adContext.K(activity);
        // The surface's parent is this view, since createSurfaceView added it here.
        FrameLayout siteSectionView = (FrameLayout) surfaceView.getParent();
        adContext.N(siteSectionView);

        if (customParamsSet) {
            adContext.l(constants.H(), "false", IConstants.ParameterLevel.GLOBAL);
        }

        // Cleared so a resume flag left from an earlier request cannot block playhead ticks for
        // this one.
        previousEventResume = false;
        registerFreewheelListeners();
        adContext.Q(adRequest, 10.0);
    }

    /**
     * Inputs stop first: the player listener and queued player messages are removed, then the
     * tickers and the timer stop, and initialized is cleared. The context is released on an
     * AsyncTask worker, which checks again for null before releasing it.
     */
    @Override
    public void onDestroy() {
        PlayerLog.logDebug(LOG_TAG, "onDestroy()");
        if (playerView != null) {
            playerView.removePlayerEventsListener(playerEventListener);
        }
        // Player messages already queued (play, pause, finish, init) are dropped with the context.
        messageHandler.removeCallbacksAndMessages(null);

        cancelPlayheadTask();
        if (midrollTimer != null) {
            midrollTimer.cancel();
            midrollTimer = null;
        }
        initialized = false;
        if (adContext != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (adContext == null) {
                        return;
                    }

                    adContext.a();
                    adContext = null;
                }
            });
        }
    }

    /**
     * Pauses the current break and then reports the activity state, only when a context exists.
     */
    @Override
    public void onPause() {
        PlayerLog.logDebug(LOG_TAG, "onPause()");
        if (adContext == null) {
            return;
        }

        pauseAds();
        adContext.e(IConstants.ActivityState.PAUSED);
    }

    /**
     * Skipped while the click dialog is open, so the slot paused for the click stays paused until
     * the dialog closes.
     */
    @Override
    public void onResume() {
        PlayerLog.logDebug(LOG_TAG, "onResume()");
        if (adContext == null || clickPending) {
            return;
        }

        resumeAds();
        adContext.e(IConstants.ActivityState.RESUMED);
    }

    /**
     * Sets adPlaying so updateAdPlayhead starts ticking, and hides the progress bar when it is
     * enabled.
     */
    public final void notifyAdStarted(FreewheelAdInfo adInfo) {
        adPlaying = true;

        if (progressBarEnabled) {
            setProgressBarVisible(false);
        }

        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdsStarted(adInfo);
        }
    }

    /**
     * Clears the buffering flag so playhead ticks are not stuck after the error, and reports the
     * event's data in the message.
     */
    public final void handleAdError(hq.e_2 event) {
        adBuffering = false;
        HashMap<String, Object> data = event.getData();
        String message = "EVENT_ERROR" + (data == null ? "" : " " + data);
        notifyRequestFailed(message);
    }

    /**
     * Waits for the container's next layout pass, so getVideoDimensions sees its real size. The
     * listener removes itself so each call sends one request. Without a container the request goes
     * out at once.
     */
    public final void attachWhenLaidOut() {
        if (videoPlayerContainer != null) {
            videoPlayerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoPlayerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    submitAdRequest();
                }
            });
        } else {
            submitAdRequest();
        }
    }

    /**
     * Uses the creative id when there is one. The fallback includes the current time, so two calls
     * for the same ad can give different ids.
     */
    public final String getAdId(hq.a_2 ad) {
        hq.c_2 creative = ad.q();
        if (creative != null) {
            return String.valueOf(creative.getId());
        }

        return "AD_" + System.currentTimeMillis();
    }

  @Override
  public void setAdRequestMetadata(Map<String, String> adRequestMetadata) {
    this.adRequestMetadata = adRequestMetadata;
  }

    public void setAdsEnabled(boolean enable) {
        this.adsEnabled = enable;
    }

    public void setAdsUrl(String adsUrl) {
        throwUnsupported("setAdsUrl");
    }

    @Override
    public void setExternalLogLevel(int logLevel) {
        wq.d_2.o(logLevel);
    }

    /**
     * Replaces the stored bids; null is allowed and makes applyBidParams add nothing.
     */
    @Override
    public void setRequestParameters(List<TargetingParam> params) {
        PlayerLog.logDebug(LOG_TAG, "setRequestParameters: " + params);
        this.bids = params;
    }

    public void setURLSuffix(String suffix) {
        throwUnsupported("setURLSuffix");
    }

    public void setVideoDuration(int duration) {
        videoDuration = duration;
    }

    /**
     * Detaches this view from any current parent and fills the new container with it.
     * attachWhenLaidOut then watches this container.
     */
    @Override
    public void setVideoPlayerContainer(VideoPlayerContainer pContainer) {
        videoPlayerContainer = pContainer;
        LayoutParams params =
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        PlayerUtils.removeFromParent(this);
        PlayerLog.logDebug(
            LOG_TAG, "setVideoPlayerContainer LayoutParams: " + params.width + "x" + params.height);

        videoPlayerContainer.addView(this, params);
    }

    /**
     * Must run before player events or ads are expected. It subscribes to player events, adds the
     * player's ads listener to listeners, and then loadConfig runs.
     */
    public void setVideoPlayerView(VideoPlayerView playerView) {
        this.playerView = playerView;
        this.playerView.addPlayerEventsListener(playerEventListener);
        this.addEventListener(playerView.getAdsComponentListener());
        loadConfig();
    }

    /**
     * Stores the result in lastAdInfo, which handleSlotEnded and handleAdImpressionEnd read. A
     * null slot leaves the slot name, time and position unset.
     */
    public final FreewheelAdInfo createAdInfo(tv.freewheel.ad.interfaces.b_2 slot, hq.a_2 ad, int adCount) {
        MetadataEntry data = new MetadataEntry();

        FreewheelAdInfo info = new FreewheelAdInfo(data, ad);
        if (slot != null) {
            info.slotName = slot.W();
            info.timePosition = slot.U();
            info.position = toAdPosition(slot.a0());
        }

        if (ad != null) {
            info.adId = getAdId(ad);
            info.duration = (int) ad.getDuration();
        }

        info.totalAds = adCount;
        // eventCounter is reset at slot start and end, so adPosition is 1-based within a slot.
        // Example: the third ad in a slot gets 3.
        info.adPosition = ++eventCounter;

        PlayerLog.logDebug(LOG_TAG, "Created FreewheelAdsInfo: " + info);
        lastAdInfo = info;
        return info;
    }

    /**
     * Wraps the SDK list so that the timer thread's size checks and the main thread's removals go
     * through the same lock. adContext must exist.
     */
    public final List<tv.freewheel.ad.interfaces.b_2> getSlotsFor(IConstants.TimePositionClass timePositionClass) {
        return Collections.synchronizedList(adContext.R(timePositionClass));
    }

    /**
     * Eleven types are registered, but eventListener has no branch for the last two, f and I, so
     * those events are received and ignored.
     */
    public final List<String> getEventTypes(IConstants constants) {
        return Arrays.asList(
            constants.d0(),
            constants.f0(),
            constants.W(),
            constants.l(),
            constants.a0(),
            constants.q(),
            constants.x(),
            constants.s(),
            constants.K(),
            constants.f(),
            constants.I());
    }

    /**
     * Publishes the slot counts, posts the first preroll to the main looper, and starts midroll
     * polling right away.
     */
    public final void onAdManagerReady() {
        PlayerLog.logDebug(LOG_TAG, "handleAdManagerRequestComplete");
        preRolls = getSlotsFor(IConstants.TimePositionClass.PREROLL);
        midRolls = getSlotsFor(IConstants.TimePositionClass.MIDROLL);
        postRolls = getSlotsFor(IConstants.TimePositionClass.POSTROLL);

        PlayerLog.logDebug(LOG_TAG, String.format("FREEWHEEL found: prerolls(%d) midrolls(%d) postrolls(%d)", preRolls.size(), midRolls.size(), postRolls.size()));
        AdsInfo adsInfo = new AdsInfo(preRolls.size(), midRolls.size(), postRolls.size());

        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdsLoaded(adsInfo);
        }

        new android.os.Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playPrerolls();
            }
        });

        startMidrollTimer();
    }

  /**
   * Runs once per context: it returns when one exists. Constants come from the new context and
   * must be set before getEventTypes uses them.
   */
  public final void initializeAdManager() {
    if (adContext != null) {
      PlayerLog.logDebug(LOG_TAG, "Freewheel context already instantiated");
      return;
    }

        setAdsVisible(true);
        PlayerLog.logDebug(LOG_TAG, "Loading AdManager");
        adManager = tv.freewheel.ad.f_2.c(getContext());
        adManager.a(networkId);
        adContext = adManager.b();
        constants = adContext.b();
        eventTypes = getEventTypes(constants);
    }

    /**
     * Logs that a call has no effect with this ad backend.
     */
    public final void logUnsupported(String methodName) {
        PlayerLog.logDebug(LOG_TAG, methodName + " invalid on Freewheel");
    }

    /**
     * Every listener gets the message with a "Request failed: " prefix, and the same message is
     * logged as an error.
     */
    public final void notifyRequestFailed(String message) {
        for (AdsEventListener<FreewheelAdInfo> listener : listeners) {
            listener.onAdsError("Request failed: " + message);
        }

        PlayerLog.logError(LOG_TAG, message);
    }
}
