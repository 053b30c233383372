/*
 * Turns video player callbacks and ad SDK callbacks into analytics events queued with addEvent,
 * and adds player, stream and ad metadata to each event passed to onTimer. init binds the
 * collector to a player view, resets all session state, subscribes to player events and starts a
 * 500 ms timer that adds up content playback time; release stops that timer and unsubscribes.
 * onPlayerEvent runs the content state machine (play request, playback start, pause, buffering,
 * seek, completion), while the ad callbacks track ad breaks, requests, impressions and milestones.
 * The two halves share flags such as hasPreRoll, hasAdsCompleted and isAdBreakStarted, so content
 * playback start waits until a pre-roll has finished. Fields such as playerState,
 * mPlayHeadPosition and the ad identifiers are written by the callbacks and read by onTimer.
 */
package com.pritenix.collector.akamai;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pritenix.android.collector.basecollector.event_collector.collector.CommonEvents;
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector;
import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;
import com.pritenix.android.collector.basecollector.v2.enums.AbsShift;
import com.pritenix.android.collector.basecollector.v2.enums.AdPosition;
import com.pritenix.android.collector.basecollector.v2.enums.PlayerState;
import com.pritenix.android.collector.basecollector.v2.enums.StreamingType;
import com.pritenix.android.collector.basecollector.v2.enums.VideoType;
import com.pritenix.android.collector.basecollector.v2.utils.EventBuilder;
import com.pritenix.android.collector.basecollector.v2.utils.MetadataUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.hallmarkchannel.awe.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.AdCuePoint;
import ads.AdsEventListener;

import ads.AdsInfo;
import errors.PlayerErrorCodes;
import app.player.PlayerEventListener;
import app.player.VideoPlayerView;

import ads.freewheel.FreewheelAdInfo;
import ima.ImaAdInfo;

import tv.freewheel.ad.e_2;

public class AkamaiPlayerEventCollector extends DZEventCollector
		implements PlayerEventListener, AdsEventListener, CommonEvents.DZVolumeChangeListener {

	private static final String PLAYER_NAME = "Akamai";
	private static final String PLAYER_VERSION = "1.0.0";

	private static final String TAG = AkamaiPlayerEventCollector.class.getName();

	private VideoPlayerView player;
	private Context context;
	private AdvertisingIdClient.Info adInfo = null;
	private String dzSdkVersion;

	/**
	 * Stream position in milliseconds when a seek began; the next seek-end event sends it as
	 * SEEK_START_POINT.
	 */
	private long seekStartPosition = 0;
	/**
	 * Set by the first rendition change and cleared by a resize; while true, onTimer adds
	 * rendition height, width and name metrics.
	 */
	private boolean isRendition = false;
	private boolean isFirstResize = false;
	/**
	 * Last known video bitrate, used to decide whether a rendition change shifted up or down.
	 */
	private long mResolutionCurrentBitrateValue = 0;
	/**
	 * Source URL last seen by onTimer; a resize event compares against it to detect a new source.
	 */
	private String oldSource = "";

	/**
	 * Last ad playhead reported by onAdsPlayheadUpdate, in whole units from the ad SDK; it is the
	 * base for both ad playback time and ad milestones.
	 */
	private int adPlayHeadPosition = 0;
	private long mTotalBufferTime = 0;
	private long mBufferingStartTime = 0;
	private PlayerState playerState = PlayerState.IDLE;

	private boolean sentPlaybackStart = false;
	private boolean sentPlaying = false;
	/**
	 * Set by adReset once an ad finishes; together with hasPreRoll it lets the content resume path
	 * emit the deferred playback start.
	 */
	private boolean hasAdsCompleted = false;
	private boolean isAdBreakStarted = false;
	private boolean isAdBreakEnded = false;
	private boolean isAdRequest = false;
	private boolean isAdComplete = false;
	/**
	 * Set when PLAYBACK_COMPLETE is sent; it suppresses PAUSE events until a play, start, request
	 * or ready event clears it.
	 */
	private boolean sentPlaybackComplete = false;

	/**
	 * Each content milestone flag makes sure its milestone is sent at most once until the flags
	 * are reset on completion or re-init.
	 */
	private boolean isMilestone10Passed;
	private boolean isMilestone25Passed;
	private boolean isMilestone50Passed;
	private boolean isMilestone75Passed;
	private boolean isMilestone90Passed;
	private boolean isMilestone95Passed;

	private boolean isAdMilestone10Passed;
	private boolean isAdMilestone25Passed;
	private boolean isAdMilestone50Passed;
	private boolean isAdMilestone75Passed;
	private boolean isAdMilestone90Passed;
	private boolean isAdMilestone95Passed;

	private boolean sentDzLoadedEvent = false;
	private AsyncTask<Void, Void, Void> getAdId;
	private boolean sendFullScreen = false;
	private boolean sendExitFullScreen = false;
	private int mAdDuration = 0;

	private long mAdsPlaybackDurationTime = 0;
	private long mContentPlaybackDurationTime = 0;
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that builds the collector; the playback duration timer runs on it.
	 */
	final Handler handler = new Handler();
	public long mAppBackgroundTime = 0;
	public long mAppForegroundTime = 0;

	private String adPos = "";
	private String adId = "";
	private String adPartner = "";
	private String adCreativeId = "";
	private String wrapperId[] = new String[]{};
	private String wrapperSystems[] = new String[]{};
	private String adClickUrl = "";
	private int adTimeOffset = 0;
	/**
	 * Set by any ad load or start, including mid-rolls; while true, content PLAYBACK_START and
	 * PLAYING are held back until hasAdsCompleted is also true.
	 */
	private boolean hasPreRoll = false;

	/**
	 * Cached content playhead, refreshed only by player event 0; heartbeats and seek-start events
	 * report this cached value rather than a live reading.
	 */
	private Double mPlayHeadPosition = 0.0;
	private int mBufferFill = 0;
	private int mVolumeLevel = 0;
	private boolean isVolumeMute = false;
	private boolean sendMute = false;
	private boolean sendUnMute = false;
	private boolean isStallStart = false;
	private boolean isAdsError = false;
	private boolean isFWadPlay = false;
	private e_2 adInstance;
	private FreewheelAdInfo freewheelAdsInfo;
	private ImaAdInfo googleAdsInfo;
	private List<String> mAdClickUrlArray = new ArrayList<>();
	private boolean defaultMuteValue = false;
	private boolean isPlayRequested = false;

	public AkamaiPlayerEventCollector() {
		super();
	}

	/**
	 * Call order matters here: the base state is released and re-initialised first, then reset()
	 * clears the session and also cancels any timer callbacks still pending. The playback timer is
	 * started only after that, so calling init again does not stack a second timer.
	 */
	public AkamaiPlayerEventCollector init(VideoPlayerView player, Context context) {
		super.release();
		super.init(context);
		reset();
		this.context = context;
		// Unsubscribe from the previous player first, so that a collector rebound to a new view
		// does not also receive events from the old one.
		if(this.player != null) {
			this.player.removePlayerEventsListener(this);
		}
		this.player = player;
		defaultMuteValue = this.player.isMediaSessionActive();
		this.player.addPlayerEventsListener(this);
		this.dzSdkVersion = context.getString(R.string.dz_app_version);
		startPlaybackDurationTimer();
		setDzVolumeChangeListener(this);
		return this;
	}

	/**
	 * Fills partner, creative, wrapper, click URL and time offset fields from the cue point. A
	 * Freewheel cue point reads them from its ad object, and the first click URL, if any, becomes
	 * adClickUrl. Any other cue point is labelled IMA, and only an ImaAdInfo supplies wrapper ids.
	 */
	private void setAdPartner(AdCuePoint adCuePoint) {
		freewheelAdsInfo = adCuePoint instanceof FreewheelAdInfo ? (FreewheelAdInfo)adCuePoint : null;
		if(freewheelAdsInfo != null) {
			adPartner = "Freewheel";
			adInstance = (e_2) freewheelAdsInfo.getAd() ;
			adCreativeId = String.valueOf(adInstance.e.d);
			if(adInstance.w.b.size() > 0) {
				wrapperSystems = new String[]{adInstance.w.b.get(0).q().L()};
			}
			mAdClickUrlArray = adInstance.n(adInstance.b().X(), adInstance.b().T());
			if(mAdClickUrlArray.size() > 0) {
				adClickUrl = mAdClickUrlArray.get(0);
			}
			adTimeOffset = (int) adInstance.h.U();
		} else {
			adPartner = "IMA";
		}
		googleAdsInfo = adCuePoint instanceof ImaAdInfo ? (ImaAdInfo)adCuePoint : null;

		if(googleAdsInfo != null) {
			wrapperId = googleAdsInfo.getAd().getAdWrapperIds();
		}
	}
	/**
	 * Midroll is tested first, then preroll and postroll; a cue point matching none of them leaves
	 * the position empty.
	 */
	private void setAdsInfo(AdCuePoint adCuePoint) {
		adId = adCuePoint.adId;

		if (adCuePoint.isMidroll()) {
			adPos = AdPosition.MID.getValue();
		} else if (adCuePoint.isPreroll()) {
			adPos = AdPosition.PRE.getValue();
		} else if (adCuePoint.isPostroll()) {
			adPos = AdPosition.POST.getValue();
		} else {
			adPos = "";
		}
	}
	@Override
	public void onVolumeChange(int volumeLevel) {
		// Only positive levels count. The stored level is updated only after an unmute has been
		// recorded, but an event is sent whenever the level differs from the stored one.
		if (volumeLevel > 0 ) {
			if(mVolumeLevel != volumeLevel) {
				if (sendUnMute) {
					mVolumeLevel = volumeLevel;
				}
				addEvent(EventBuilder.build(EventType.VOLUME_CHANGE, getPlayheadPosition()));
			}
		}
	}

	@Override
	public void isMuted(int volumeLevel, boolean flag) {
		if (flag && !sendMute) {
			sendUnMute = false;
			sendMute = true;
			addEvent(EventBuilder.build(EventType.MUTE, getAdPlayheadPosition()));
		}
		if (!flag && !sendUnMute ) {
			sendMute = false;
			sendUnMute = true;
			mVolumeLevel = volumeLevel;
			addEvent(EventBuilder.build(EventType.UNMUTE, getAdPlayheadPosition()));
		}
	}

	@Override
	public boolean onPlayerEvent(int playerEvent) {
		// Cases that send their own events return false early; those that set eventType break out
		// to the shared build-and-add step at the end, which always uses the live content
		// playhead.
		EventType eventType = null;
		// Runs before the switch, so the first player event of any kind after init sends
		// PRITENIX_LOADED once, ahead of its own event.
		createPritenixLoadedEvent();
		switch (playerEvent) {

			// After a pre-roll has finished, the first call sends PLAY_REQUEST if still pending,
			// then PLAYBACK_START, then PLAYING through the shared step. Later calls find both
			// flags set, so playbackStartSent stays false and they send RESUME. Without a
			// pre-roll, this case only ever sends RESUME.
			case 15: {
				sentPlaybackComplete = false;
				boolean playbackStartSent = false;
				if (!sentPlaybackStart && hasPreRoll && hasAdsCompleted) {
					if(!isPlayRequested){
						isPlayRequested= true;
						playerState = PlayerState.IDLE;
						addEvent(EventBuilder.build(EventType.PLAY_REQUEST, getPlayheadPosition()));
					}
					playerState = PlayerState.PLAYING;
					sentPlaybackStart = true;
					addEvent(EventBuilder.build(EventType.PLAYBACK_START, getPlayheadPosition()));
					playbackStartSent = true;
				}
				if (!sentPlaying && hasPreRoll  && hasAdsCompleted) {
					playerState = PlayerState.PLAYING;
					sentPlaying = true;
					eventType = EventType.PLAYING;
				} else if (!playbackStartSent) {
					playerState = PlayerState.PLAYING;
					eventType = EventType.RESUME;
				} else {
					// Reached only when PLAYBACK_START was sent in this call but PLAYING had
					// already gone out, so no second event is added.
					return false;
				}
				break;
			}
			// PLAY_REQUEST is sent once per session. When a pre-roll is known, PLAYBACK_START is
			// left to case 15, which sends it after the ads complete.
			case 3:
				sentPlaybackComplete = false;
				if (!isPlayRequested) {
					isPlayRequested = true;
					playerState = PlayerState.IDLE;
					addEvent(EventBuilder.build(EventType.PLAY_REQUEST, getPlayheadPosition()));
				}
				if (hasPreRoll || sentPlaybackStart) {
					return false;
				}
				playerState = PlayerState.PLAYING;
				sentPlaybackStart = true;
				eventType = EventType.PLAYBACK_START;
				break;
			// Sends PLAY each time and sets the state to PLAYING, which makes heartbeats pass and
			// lets the duration timer count.
			case 14:
				playerState = PlayerState.PLAYING;
				eventType = EventType.PLAY;
				break;
			// Only records the play request and clears the completion flag; the state stays IDLE,
			// so heartbeats are still rejected.
			case 22:
				sentPlaybackComplete = false;
				playerState = PlayerState.IDLE;
				if (!isPlayRequested) {
					addEvent(EventBuilder.build(EventType.PLAY_REQUEST, getPlayheadPosition()));
					isPlayRequested = true;
				}
				return false;
			// After completion, a pause from the player is swallowed so that the end of playback
			// is not also reported as a PAUSE.
			case 16:
				playerState = PlayerState.PAUSED;
				if (!sentPlaybackComplete) {
					eventType = EventType.PAUSE;
				} else {
					return false;
				}
				break;

			case 23:
				playerState = PlayerState.IDLE;
				if (sentPlaybackComplete) {
					return false;
				}
				eventType = EventType.PAUSE;
				break;

			case 9:
				sentPlaybackComplete = false;
				playerState = PlayerState.IDLE;
				eventType = EventType.PLAYER_READY;
				break;

			// Refreshes the cached playhead and buffer fill and checks content milestones on each
			// call. PLAYING is sent here only once, and only when no pre-roll exists; otherwise
			// case 15 sends it.
			case 0:
				mPlayHeadPosition = getPlayheadPosition();
				mBufferFill = player.getBufferingPercentage();
				generateContentMileStoneEvents(player.getMediaResource().getDuration(), player.getCurrentStreamPosition());
				if (!sentPlaying && !hasPreRoll) {
					sentPlaying = true;
					playerState = PlayerState.PLAYING;
					eventType = EventType.PLAYING;
				} else {
					return false;
				}
				break;

			// Equal bitrates count as DOWN. Example: moving from 500000 to 800000 tags the
			// rendition change UP and stores 800000, and a BITRATE_CHANGE event then follows
			// through the shared step.
			case 8:
				isRendition = true;
				EventMessage renditionChange = EventBuilder.build(EventType.RENDITION_CHANGE, getPlayheadPosition());
				String changeDirection;
				if (getVideoBitrateValue() > mResolutionCurrentBitrateValue) {
					changeDirection = AbsShift.UP.getValue();
				} else {
					changeDirection = AbsShift.DOWN.getValue();
				}
				renditionChange.addMetadata(MetadataType.ABS_SHIFT,changeDirection);
				mResolutionCurrentBitrateValue = getVideoBitrateValue();
				addEvent(renditionChange);
				eventType = EventType.BITRATE_CHANGE;
				break;

			case 13:
				String currentSource = getSourceURL();

				// By operator precedence this reads as "not yet resized, or the source is
				// non-empty and differs from oldSource". Since oldSource is updated only in
				// onTimer, a new source is detected once a timer event has recorded the old one.
				if (!isFirstResize || !currentSource.isEmpty() && !oldSource.equals(currentSource)) {
					addEvent(EventBuilder.build(EventType.RESIZE, getPlayheadPosition()));
					if (player.getCurrentBitrate() > 0) {
						mResolutionCurrentBitrateValue = player.getCurrentBitrate();
					}
					isFirstResize = true;
					isRendition = false;
				}
				return false;

			// The start event uses the cached playhead from case 0, while the millisecond stream
			// position is kept for the matching seek end.
			case 19:
				playerState = PlayerState.PLAYING;
				seekStartPosition = player.getCurrentStreamPositionMS();
				eventType = EventType.SEEK_START;
				EventMessage seekstart = EventBuilder.build(eventType, mPlayHeadPosition);
				addEvent(seekstart);
				return false;

			case 11:
				eventType = EventType.SEEK_END;
				EventMessage seekEnd = EventBuilder.build(eventType, getPlayheadPosition());
				seekEnd.addMetadata(MetadataType.SEEK_START_POINT,seekStartPosition);
				seekEnd.addMetadata(MetadataType.SEEK_END_POINT, player.getCurrentStreamPositionMS());
				addEvent(seekEnd);
				return false;

			// Fullscreen and exit events alternate: each one is sent once and re-arms the other,
			// so repeated notifications in the same mode add nothing.
			case 12:
				if (player.canGoFullScreen()) {
					if(!sendFullScreen){
						addEvent(EventBuilder.build(EventType.FULLSCREEN, getPlayheadPosition()));
						sendFullScreen = true;
						sendExitFullScreen = false;
					}
					return false;
				} else {
					if(!sendExitFullScreen){
						addEvent(EventBuilder.build(EventType.EXIT_FULLSCREEN, getPlayheadPosition()));
						sendExitFullScreen = true;
						sendFullScreen = false;
					}
					return false;
				}

			// The buffering start time is stamped here and consumed by updateTotalBufferTime on
			// the matching buffer end.
			case 5:
				playerState = PlayerState.BUFFERING;
				mBufferingStartTime = System.currentTimeMillis();
				eventType = EventType.BUFFER_START;
				break;
			// BUFFER_END is always sent; STALL_END follows only when a STALL_START was sent
			// earlier by case 33.
			case 6:
				playerState = PlayerState.PLAYING;
				long currentTimeBufferingStop = System.currentTimeMillis();
				updateTotalBufferTime(currentTimeBufferingStop);
				eventType = EventType.BUFFER_END;
				addEvent(EventBuilder.build(eventType, getPlayheadPosition()));
				if(isStallStart) {
					isStallStart = false;
					eventType = EventType.STALL_END;
				} else {
					return false;
				}
				break;

			// PLAYBACK_COMPLETE is sent once. Content milestone flags are reset on every such
			// event so that a replay can report milestones again.
			case 28:
				if (!sentPlaybackComplete) {
					sentPlaybackComplete = true;
					playerState = PlayerState.IDLE;
					addEvent(EventBuilder.build(EventType.PLAYBACK_COMPLETE, getPlayheadPosition()));
				}
				resetContentMilestoneFlags();
				return false;

			case 4:
				EventMessage errorEvent = EventBuilder.build(EventType.ERROR, getPlayheadPosition());
				errorEvent.addMetadata(MetadataType.ERROR_MSG, getErrorMessage());
				errorEvent.addMetadata(MetadataType.ERROR_CODE, player.getLastErrorCode());
				addEvent(errorEvent);
				return false;

			// Background and foreground timestamps are zeroed before the background time is
			// stamped. PAUSE is sent only when content, not an ad or ad break, was active and
			// playback had not completed.
			case 17:
				clearTime();
				mAppBackgroundTime = System.currentTimeMillis();
				playerState = PlayerState.IDLE;
				if (!sentPlaybackComplete && !player.isAdPlaying() && !isAdBreakStarted) {
					eventType = EventType.PAUSE;
				} else {
					return false;
				}
				break;

			// Stores the time spent in the background in the shared static field, replacing its
			// value. Example: background at 1000 ms and foreground at 4000 ms gives 3000; with no
			// background stamp the value is 0.
			case 18:
				mAppForegroundTime = System.currentTimeMillis();
				CommonEvents.mTotalBackgroundTime = getTimeDifferents(mAppForegroundTime);
				playerState = PlayerState.PLAYING;
				if (!player.isAdPlaying() && !isAdBreakStarted) {
					eventType = EventType.RESUME;
				} else {
					return false;
				}
				break;
			case 33:
				eventType = EventType.STALL_START;
				addEvent(EventBuilder.build(eventType, getPlayheadPosition()));
				isStallStart = true;
				return false;
			default:
				return false;
		}

		EventMessage event = EventBuilder.build(eventType, getPlayheadPosition());
		addEvent(event);
		return false;
	}

	public boolean onPlayerExtendedEvent(int minor, int major, int cookie) {
		return false;
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.removePlayerEventsListener(this);
		}
		super.release();
	}

	@Override
	public void configure() {
		getAdId = new GetAdId();
		getAdId.execute();
	}

	/**
	 * Runs on the background thread. Play services and IO failures are swallowed, so when no id is
	 * available the advertising details are simply not set.
	 */
	private void getIdThread() {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adInfo = info;

			if (info != null && info.getId() != null) {
				setAdvertisingDetails(info.getId(), info.isLimitAdTrackingEnabled());
			}
		} catch (IOException | GooglePlayServicesNotAvailableException e) {
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		AdvertisingIdClient.Info current = adInfo;
		if (current != null && current.getId() != null) {
			setAdvertisingDetails(current.getId(), current.isLimitAdTrackingEnabled());
		}
	}

	/**
	 * An inner, non-static task, so it holds a reference to this collector while it runs.
	 */
	public class GetAdId extends AsyncTask<Void, Void, Void> {

		private GetAdId() {}

		@Override
		public Void doInBackground(Void... voids) {
			getIdThread();
			return null;
		}
	}

	@Override
	public void onAdBreakStarted() {
		if (!isAdBreakStarted) {
			isAdBreakStarted = true;;
			isAdBreakEnded = false;;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_BREAK_START, getAdPlayheadPosition()));
		}
	}

	@Override
	public void onAdBreakEnded() {

		if (isAdBreakStarted) {
			isAdBreakEnded = true;;
			isAdBreakStarted = false;;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_BREAK_END, getAdPlayheadPosition()));
		}
		adPos = "";
		adId = "";
		adPartner = "";
		adReset();
	}

	/**
	 * AD_REQUEST and AD_LOADED are sent as a pair once per request; isAdRequest is cleared again
	 * by adReset or onAdsEnded. hasPreRoll is set so that content start waits for the ads.
	 */
	public void onAdsInitialized() {
		adPos = "";
		adId = "";
		adPartner = "";
		playerState = PlayerState.IDLE;
		if (!isAdRequest) {
			addEvent(EventBuilder.build(EventType.AD_REQUEST, getAdPlayheadPosition()));
			isAdRequest = true;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_LOADED, getAdPlayheadPosition()));
		}
		hasPreRoll = true;
	}

	@Override
	public void onAdsLoaded(AdsInfo adsInfo) {
		if (!isAdRequest) {
			addEvent(EventBuilder.build(EventType.AD_REQUEST, getAdPlayheadPosition()));
			isAdRequest = true;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_LOADED, getAdPlayheadPosition()));
		}
		hasPreRoll = true;
		adPos = "";
		adId = "";
		adPartner = "";
		playerState = PlayerState.IDLE;
	}

	public void onAdsTrackProgress(int i) {}

	@Override
	public void onAdBufferingEnded() {}

	public void onAdRequest() {}

	public void onAdSkipped() {}

	public void onAdEvent() {}

	@Override
	public void onPauseContentRequested() {}

	@Override
	public void onResumeContentRequested() {
		if(!isAdComplete && !isAdsError) {
			isAdComplete = true;
			addEvent(EventBuilder.build(EventType.AD_COMPLETE, getAdPlayheadPosition()));
		}
		if (isAdBreakStarted) {
			isAdBreakEnded = true;;
			isAdBreakStarted = false;;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_BREAK_END, getAdPlayheadPosition()));
		}
		adReset();
	}

	@Override
	public void onAdsEnded() {
		mAdsPlaybackDurationTime += 1000;
		playerState = PlayerState.IDLE;
		if (!isAdComplete) {
			isAdComplete = true;
			isAdRequest = false;
			addEvent(EventBuilder.build(EventType.AD_COMPLETE, getAdPlayheadPosition()));
			adReset();
		}
	}

	@Override
	public void onAllPostrollsEnded() {}
	@Override
	public void onAdsTapped() {
		addEvent(EventBuilder.build(EventType.AD_CLICK, getAdPlayheadPosition()));
	}

	@Override
	public void onAdBufferingStarted() {}

	@Override
	public void onAdsStarted(AdCuePoint adCuePoint) {
		if(!isAdComplete && isAdRequest && isFWadPlay) {
			adReset();
		}
		if (!isAdBreakStarted) {
			isAdBreakStarted = true;;
			isAdBreakEnded = false;;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_BREAK_START, getAdPlayheadPosition()));
		}
		isAdComplete = false;
		setAdsInfo(adCuePoint);
		setAdPartner(adCuePoint);
		if (!isAdRequest) {
			addEvent(EventBuilder.build(EventType.AD_REQUEST, getAdPlayheadPosition()));
			isAdRequest = true;
			playerState = PlayerState.IDLE;
			addEvent(EventBuilder.build(EventType.AD_LOADED, getAdPlayheadPosition()));
		}
		hasPreRoll = true;
		EventMessage adImp = EventBuilder.build(EventType.AD_IMPRESSION, getPlayheadPosition());
		adImp.addMetadata(MetadataType.AD_ID, adId);
		adImp.addMetadata(MetadataType.AD_PARTNER, adPartner);
		adImp.addMetadata(MetadataType.AD_CREATIVE_ID, adCreativeId);
		adImp.addMetadata(MetadataType.WRAPPER_ID, wrapperId);
		adImp.addMetadata(MetadataType.WRAPPER_SYSTEMS, wrapperSystems);
		adImp.addMetadata(MetadataType.AD_CLICK_URL, adClickUrl);
		adImp.addMetadata(MetadataType.AD_TIME_OFFSET, adTimeOffset);
		addEvent(adImp);
		playerState = PlayerState.PLAYING;
		addEvent(EventBuilder.build(EventType.AD_PLAY, getAdPlayheadPosition()));
		EventMessage event = EventBuilder.build(EventType.PLAYBACK_START, getPlayheadPosition());
		event.addMetadata(MetadataType.AD_POSITION, adPos);
		event.addMetadata(MetadataType.AD_ID, adId);
		event.addMetadata(MetadataType.AD_PARTNER, adPartner);
		event.addMetadata(MetadataType.AD_CREATIVE_ID, adCreativeId);
		event.addMetadata(MetadataType.WRAPPER_ID, wrapperId);
		event.addMetadata(MetadataType.WRAPPER_SYSTEMS, wrapperSystems);
		event.addMetadata(MetadataType.AD_CLICK_URL, adClickUrl);
		event.addMetadata(MetadataType.AD_TIME_OFFSET, adTimeOffset);
		event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.AD.getValue());
		addEvent(event);
		// Stored as the denominator for ad milestone percentages; the duration is truncated to
		// int.
		mAdDuration = (int) adCuePoint.duration;
	}

	private void resetAllMilestoneFlags() {
		isMilestone10Passed = false;
		isMilestone25Passed = false;
		isMilestone50Passed = false;
		isMilestone75Passed = false;
		isMilestone90Passed = false;
		isMilestone95Passed = false;
		isAdMilestone10Passed = false;
		isAdMilestone25Passed = false;
		isAdMilestone50Passed = false;
		isAdMilestone75Passed = false;
		isAdMilestone90Passed = false;
		isAdMilestone95Passed = false;
	}

	/**
	 * Skipped for live streams and for zero duration or position. Each percentage band is bounded,
	 * and only one milestone is sent per call. Example: duration 600 and position 66 give
	 * 66*100/600 = 11, so 0.1 is sent. A jump straight to 60% sends only 0.5, because 10 and 25
	 * fall outside their bands.
	 */
	private void generateContentMileStoneEvents(int duration, long currentTime) {

		if (player.isLive()) {
			return;
		}

		if (currentTime > 0 && duration > 0) {
			double milestone = 0.0;
			long currentPercentage = 0;
			currentPercentage = (currentTime * 100 / (long) duration);

			if (!isMilestone10Passed && (currentPercentage >= 10 && currentPercentage <= 25)) {
				isMilestone10Passed = true;
				milestone = 0.1;
			} else if (!isMilestone25Passed && (currentPercentage >= 25 && currentPercentage <= 50)) {
				isMilestone25Passed = true;
				milestone = 0.25;
			} else if (!isMilestone50Passed && (currentPercentage >= 50 && currentPercentage <= 75)) {
				isMilestone50Passed = true;
				milestone = 0.5;
			} else if (!isMilestone75Passed && (currentPercentage >= 75 && currentPercentage <= 90)) {
				isMilestone75Passed = true;
				milestone = 0.75;
			} else if (!isMilestone90Passed && (currentPercentage >= 90 && currentPercentage <= 95)) {
				isMilestone90Passed = true;
				milestone = 0.9;
			} else if (!isMilestone95Passed && currentPercentage >= 95) {
				isMilestone95Passed = true;
				milestone = 0.95;
			} else {
				return;
			}
			createMileStoneEvent(milestone);
		}
	}

	/**
	 * Unlike content milestones, the bands have no upper bound, so missed milestones catch up one
	 * per call. Example: a first update at 60% sends 0.1, and the next two updates send 0.25 and
	 * then 0.5.
	 */
	private void generateAdMileStoneEvents(int duration, long currentTime) {

		if (currentTime > 0 && duration > 0) {
			double milestone;
			long currentPercentage;
			currentPercentage = (currentTime * 100 / (long) duration);
			if (!isAdMilestone10Passed && currentPercentage >= 10) {
				milestone = 0.1;
				isAdMilestone10Passed = true;
			} else if (!isAdMilestone25Passed && currentPercentage >= 25) {
				milestone = 0.25;
				isAdMilestone25Passed = true;
			} else if (!isAdMilestone50Passed && currentPercentage >= 50) {
				milestone = 0.5;
				isAdMilestone50Passed = true;
			} else if (!isAdMilestone75Passed && currentPercentage >= 75) {
				milestone = 0.75;
				isAdMilestone75Passed = true;
			} else if (!isAdMilestone90Passed && currentPercentage >= 90) {
				milestone = 0.9;
				isAdMilestone90Passed = true;
			} else if (!isAdMilestone95Passed && currentPercentage >= 95) {
				milestone = 0.95;
				isAdMilestone95Passed = true;
			} else {
				return;
			}
			createAdMileStoneEvent(milestone);
		}
	}

	private void createAdMileStoneEvent(double milestonePercent) {
		EventMessage event = EventBuilder.build(EventType.MILESTONE, getPlayheadPosition());
		event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.AD.getValue());
		event.addMetadata(MetadataType.MILESTONE_PERCENT, milestonePercent);
		event.addMetadata(MetadataType.AD_POSITION, adPos);
		event.addMetadata(MetadataType.AD_ID, adId);
		event.addMetadata(MetadataType.AD_PARTNER, adPartner);
		event.addMetadata(MetadataType.AD_CREATIVE_ID, adCreativeId);
		event.addMetadata(MetadataType.WRAPPER_ID, wrapperId);
		event.addMetadata(MetadataType.WRAPPER_SYSTEMS, wrapperSystems);
		event.addMetadata(MetadataType.AD_CLICK_URL, adClickUrl);
		event.addMetadata(MetadataType.AD_TIME_OFFSET, adTimeOffset);
		addEvent(event);
	}

	private void createMileStoneEvent(double milestonePercent) {
		EventMessage event = EventBuilder.build(EventType.MILESTONE, getPlayheadPosition());
		event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.CONTENT.getValue());
		event.addMetadata(MetadataType.MILESTONE_PERCENT, milestonePercent);
		addEvent(event);
	}

	/**
	 * Guarded by sentDzLoadedEvent, which reset() clears, so the loaded event is sent once per
	 * init.
	 */
	private void createPritenixLoadedEvent() {
		if (!sentDzLoadedEvent) {
			EventMessage event = EventBuilder.build(EventType.PRITENIX_LOADED, getPlayheadPosition());
			addEvent(event);
			sentDzLoadedEvent = true;
		}
	}

	@Override
	public void onAdsPlayheadUpdate(int playheadPosition) {
		long position = (playheadPosition - adPlayHeadPosition) * 1000;
		if (position > 0) {
			mAdsPlaybackDurationTime += position;
		}
		adPlayHeadPosition  = playheadPosition;
		generateAdMileStoneEvents(mAdDuration, playheadPosition);
	}

	@Override
	public void onAdsPaused() {
		playerState = PlayerState.PAUSED;
		addEvent(EventBuilder.build(EventType.AD_PAUSE, getAdPlayheadPosition()));
	}

	@Override
	public void onAdsResumed() {
		playerState = PlayerState.PLAYING;
		addEvent(EventBuilder.build(EventType.AD_RESUME, getAdPlayheadPosition()));
	}

	@Override
	public void onListenerRegistered() {}

	@Override
	public void onAdsError(String s) {
		String errorCode = "";
		Matcher matcher = Pattern.compile("\\d+").matcher(s);
		if (matcher.find()) {
			if (matcher.group(0).length() > 2) {
				errorCode = matcher.group(0);
			} else {
				errorCode = "";
			}
		}
		EventMessage errorEvent = EventBuilder.build(EventType.AD_ERROR, getAdPlayheadPosition());
		errorEvent.addMetadata(MetadataType.ERROR_MSG, s);
		errorEvent.addMetadata(MetadataType.ERROR_CODE, errorCode);
		addEvent(errorEvent);
		isAdsError = true;
	}


	/**
	 * Reset collector state before tracking a player
	 */
	private void reset() {
		resetAllMilestoneFlags();
		resetAdData();
		isAdBreakStarted = false;
		seekStartPosition = 0;
		isRendition = false;
		isFirstResize = false;
		mResolutionCurrentBitrateValue = 0;
		oldSource = "";
		mTotalBufferTime = 0;
		mBufferingStartTime = 0;
		playerState = PlayerState.IDLE;
		sentPlaybackStart = false;
		sentPlaying = false;
		sentPlaybackComplete = false;
		getAdId = null;
		sendFullScreen = false;
		sendExitFullScreen = false;
		mAdsPlaybackDurationTime = 0;
		mContentPlaybackDurationTime = 0;
		handler.removeCallbacksAndMessages(null);
		sentDzLoadedEvent = false;
		isStallStart = false;
		isPlayRequested = false;
	}

	/**
	 * resetAdData clears hasPreRoll and hasAdsCompleted, so the pre-roll flag is saved and
	 * restored around it, and hasAdsCompleted is then set true. This is what lets case 15 send the
	 * deferred content start.
	 */
	private void adReset() {
		isAdMilestone10Passed = false;
		isAdMilestone25Passed = false;
		isAdMilestone50Passed = false;
		isAdMilestone75Passed = false;
		isAdMilestone90Passed = false;
		isAdMilestone95Passed = false;
		isAdRequest = false;
		isAdBreakEnded = false;
		isAdComplete = false;
		isFWadPlay = false;
		boolean preRoll = hasPreRoll;
		resetAdData();
		hasAdsCompleted = true;
		hasPreRoll = preRoll;
	}

	private void resetAdData() {
		adInfo = null;
		adPlayHeadPosition = 0;
		adPos = "";
		adId = "";
		adPartner = "";
		hasAdsCompleted = false;
		isAdBreakEnded = false;
		isAdRequest = false;
		hasPreRoll = false;
		mAdDuration = 0;
		adCreativeId = "";
		wrapperId = new String[]{};
		wrapperSystems = new String[]{};
		adClickUrl = "";
		mAdClickUrlArray.clear();
		adTimeOffset = 0;
	}

	private void resetContentMilestoneFlags() {
		isMilestone10Passed = false;
		isMilestone25Passed = false;
		isMilestone50Passed = false;
		isMilestone75Passed = false;
		isMilestone90Passed = false;
		isMilestone95Passed = false;
	}

	@Override
	public EventMessage onTimer(EventMessage event) {
		if (rejectHeartbeats(event)) {
			return null;
		}
		// During an ad, the incoming heartbeat is replaced by a fresh one tagged as an ad. Because
		// its video type is already set, the later branch leaves that type in place.
		if (player.isAdPlaying() || isAdBreakStarted) {
			if(isMatch(event, EventType.HEARTBEAT)) {
				event = EventBuilder.build(EventType.HEARTBEAT.getValue());
				event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.AD.getValue());
				event.addMetadata(MetadataType.AD_POSITION, adPos);
				event.addMetadata(MetadataType.AD_ID, adId);
				event.addMetadata(MetadataType.AD_PARTNER, adPartner);
				event.addMetadata(MetadataType.AD_CREATIVE_ID, adCreativeId);
				event.addMetadata(MetadataType.WRAPPER_ID, wrapperId);
				event.addMetadata(MetadataType.WRAPPER_SYSTEMS, wrapperSystems);
				event.addMetadata(MetadataType.AD_CLICK_URL, adClickUrl);
				event.addMetadata(MetadataType.AD_TIME_OFFSET, adTimeOffset);
			}
		}
		if (isMatch(event, EventType.HEARTBEAT) || isMatch(event, EventType.FLUX_DATA) || isMatch(event, EventType.AD_FLUX_DATA)|| isMatch(event, EventType.MILESTONE)) {
			// Content events report the cached content playhead. Ad flux events, and any event
			// while an ad plays, report the ad playhead.
			if (!isMatch(event, EventType.AD_FLUX_DATA) && !player.isAdPlaying()) {
				event.addMetrics(FluxDataType.PLAY_HEAD_POSITION, mPlayHeadPosition);
			} else {
				event.addMetrics(FluxDataType.PLAY_HEAD_POSITION, getAdPlayheadPosition());
			}
		}
		event.addMetadata(MetadataType.PLAYER_NAME, PLAYER_NAME);
		event.addMetadata(MetadataType.PLAYER_VERSION, PLAYER_VERSION);
		event.addMetadata(MetadataType.DZ_SDK_VERSION, dzSdkVersion);
		event.addMetadata(MetadataType.SOURCE, getSourceURL());
		event.addMetadata(MetadataType.TITLE, getVideoTitle());
		event.addMetadata(MetadataType.STREAMING_PROTOCOL, player.getProtocol());
		event.addMetadata(MetadataType.PLAYER_HEIGHT, player.getMeasuredHeight());
		event.addMetadata(MetadataType.PLAYER_WIDTH, player.getMeasuredWidth());
		event.addMetadata(MetadataType.READY_STATE, true);
		event.addMetadata(MetadataType.DEFAULT_MUTED, defaultMuteValue);
		event.addMetadata(MetadataType.ORIENTATION, MetadataUtils.getOrientation(context));
		event.addMetadata(MetadataType.CONNECTION_TYPE, MetadataUtils.getConnectionType(context));
		event.addMetadata(MetadataType.ASSET_ID, getGuid());
		event.addMetadata(MetadataType.AUTO_START, true);
		event.addMetadata(MetadataType.DOWNLOADED, isDownloaded());

		if (player.isLive()) {
			event.addMetadata(MetadataType.STREAMING_TYPE, StreamingType.LIVE.getValue());
			event.addMetadata(MetadataType.DURATION, null);
		} else {
			event.addMetadata(MetadataType.STREAMING_TYPE, StreamingType.VOD.getValue());
			event.addMetadata(MetadataType.DURATION, getPlayerDuration());
		}

		// Records the current source so that the resize check in onPlayerEvent can notice a later
		// change of source.
		if (!getSourceURL().isEmpty() && !oldSource.equals(getSourceURL())) {
			oldSource = getSourceURL();
		}

		event.addMetadata(MetadataType.FULLSCREEN, player.canGoFullScreen());

		// An event that already has a video type keeps it. Otherwise ad events, and any event
		// while an ad plays, get ad metadata, and everything else is tagged as content.
		if (event.getVideo().containsKey(MetadataType.VIDEO_TYPE.getValue())) {
			// video type already set on this event
		} else if (isAdEvent(event) || player.isAdPlaying()) {
			event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.AD.getValue());
			event.addMetadata(MetadataType.AD_POSITION, adPos);
			event.addMetadata(MetadataType.AD_ID, adId);
			event.addMetadata(MetadataType.AD_PARTNER, adPartner);
			event.addMetadata(MetadataType.AD_CREATIVE_ID, adCreativeId);
			event.addMetadata(MetadataType.WRAPPER_ID, wrapperId);
			event.addMetadata(MetadataType.WRAPPER_SYSTEMS, wrapperSystems);
			event.addMetadata(MetadataType.AD_CLICK_URL, adClickUrl);
			event.addMetadata(MetadataType.AD_TIME_OFFSET, adTimeOffset);
		} else {
			event.addMetadata(MetadataType.VIDEO_TYPE, VideoType.CONTENT.getValue());
		}

		event.addMetadata(MetadataType.IS_MUTED, player.isMediaSessionActive());
		event.addMetadata(MetadataType.VOLUME_LEVEL, mVolumeLevel);

		event.addMetrics(FluxDataType.PLAYER_STATE, playerState.getValue());
		event.addMetrics(FluxDataType.BITRATE, getBitrateValue());
		event.addMetrics(FluxDataType.TOTAL_BUFFER_TIME, mTotalBufferTime);
		event.addMetrics(FluxDataType.BUFFER_FILL, mBufferFill);
		// The total playback duration is the sum of the ad and content counters, which are filled
		// by onAdsPlayheadUpdate, onAdsEnded and the 500 ms timer.
		event.addMetrics(FluxDataType.PLAYBACK_DURATION, mAdsPlaybackDurationTime + mContentPlaybackDurationTime);
		event.addMetrics(FluxDataType.PLAYBACK_DURATION_ADS, mAdsPlaybackDurationTime);
		event.addMetrics(FluxDataType.PLAYBACK_DURATION_CONTENT, mContentPlaybackDurationTime);

		event.addMetrics(FluxDataType.PLAYABACK_RATE, player.getPlaybackRate());
		event.addMetrics(FluxDataType.RENDITION_VIDEO_BITRATE, getVideoBitrateValue());
		event.addMetrics(FluxDataType.PLAYER_VIEWABLE, true);

		if (player.getCaptioningManager().getLocale() != null) {
			event.addMetrics(FluxDataType.CURRENT_CAPTIONS, player.getCaptioningManager().getLocale().getDisplayLanguage());
		} else {
			event.addMetrics(FluxDataType.CURRENT_CAPTIONS, null);
		}

		if (isRendition) {
			getRenditionFluxData(event);
		}
		return event;
	}

	/**
	 * Ad events are recognised only by the "Ad_" prefix of their type string.
	 */
	private boolean isAdEvent(EventMessage event) {
		return event.getEvent().getType().startsWith("Ad_");
	}

	private boolean isMatch(EventMessage event, EventType eventType) {
		return event.getEvent().getType().equals(eventType.getValue());
	}

	private void getRenditionFluxData(EventMessage event) {
		if (player != null) {
			event.addMetrics(FluxDataType.RENDITION_HEIGHT, player.getVideoHeight());
			event.addMetrics(FluxDataType.RENDITION_WIDTH, player.getVideoWidth());
			// The rendition name is built from the height, for example 720 becomes "720p".
			event.addMetrics(FluxDataType.RENDITION_NAME, player.getVideoHeight() + "p");
		}
	}

	private boolean isDownloaded() {
		boolean isDownload = false;
		// A source URL starting with this local-host prefix is reported as downloaded content.
		if (getSourceURL().startsWith("http://127.0.0.1:")) {
			isDownload = true;
		}
		return isDownload;
	}

	private boolean rejectHeartbeats(EventMessage event) {
		return  (isMatch(event, EventType.FLUX_DATA) || isMatch(event, EventType.HEARTBEAT))  && (playerState.equals(PlayerState.IDLE) || playerState.equals(PlayerState.PAUSED));
	}

	private Double getAdPlayheadPosition() {
		// Non-positive ad positions report 0.0.
		return adPlayHeadPosition > 0 ? (double) adPlayHeadPosition : 0;
	}

	private String getSourceURL() {
		return player.getMediaResource() != null && player.getMediaResource().getSourceUrl()!= null ?
				player.getMediaResource().getSourceUrl() : "";
	}

	private Double getPlayheadPosition() {
		long pos = player.getPlayheadPosition();
		// Non-positive player positions report 0.0.
		return pos > 0 ? (double) pos : 0;
	}

	private Double getPlayerDuration() {
		// A missing media resource or a negative duration reports 0.0.
		return player.getMediaResource() != null && player.getMediaResource().getDuration()>= 0 ?
				(double) player.getMediaResource().getDuration() : 0;
	}

	private long getBitrateValue() {
		return player.getCurrentBitrate() >= 0? player.getCurrentBitrate(): 0;
	}

	private long getVideoBitrateValue() {
		return player.getCurrentBitrate() >= 0? player.getCurrentBitrate(): 0;
	}


	private String getVideoTitle() {
		return player.getMediaResource() != null && player.getMediaResource().getTitle() != null?
				player.getMediaResource().getTitle():"";
	}

	private String getGuid() {
		// Unlike the title, which falls back to an empty string, a missing guid is reported as
		// null.
		return player.getMediaResource() != null && player.getMediaResource().getGuid() != null ?
				player.getMediaResource().getGuid() : null;
	}

	private String getErrorMessage() {
		// Codes 0 to 7 map to fixed names, and code 7 also adds the HTTP code and the last
		// exception. Any other code returns an empty string.
		String msg = "";
		switch (player.getLastErrorCode()) {

			case 0:
				msg = "ERROR_SUCCESS";
				break;

			case 1:
				msg += "ERROR_NETWORK_UNAVAILABLE";
				break;

			case 2:
				msg += "ERROR_NETWORK_RESOURCE_DONT_EXIST";
				break;

			case 3:
				msg += "ERROR_NETWORK_SECURITY_ISSUE";
				break;

			case 4:
				msg += "ERROR_FORMAT_UNKNOWN";
				break;

			case 5:
				msg += "ERROR_RESOURCES_ISSUE";
				break;

			case 6:
				msg += "ERROR_TS_SEGMENT_INVALID";
				break;

			case 7:
				msg += "PLAYER_EVENT_TYPE_ERROR : " + PlayerErrorCodes.toName(player.getLastErrorCode()) + " ("+ player.getLastHttpErrorCode()+") "+ player.getLastException();
				break;
		}
		return msg;
	}

	/**
	 * The runnable runs once at once, then reposts itself every 500 ms on the handler until
	 * release or reset removes its callbacks. Content time grows by 500 ms only while the state is
	 * PLAYING and the player is not paused.
	 */
	private void startPlaybackDurationTimer() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(playerState.equals(PlayerState.PLAYING)) {
					if (!player.isPaused()) {
						mContentPlaybackDurationTime += 500;
					}
				}
				handler.postDelayed(this, 500);
			}
		};
		r.run();
	}

	/**
	 * Returns 0 when no background time was stamped, so a foreground event without a matching
	 * background event adds no time.
	 */
	private long getTimeDifferents(long time) {
		long diff = 0;
		if (mAppBackgroundTime > 0) {
			diff = time - mAppBackgroundTime;
		}
		return diff;
	}

	/**
	 * Example: buffering starting at 2000 ms and ending at 2750 ms adds 750. With no recorded
	 * start, or a non-positive difference, nothing is added.
	 */
	private void updateTotalBufferTime(long time) {

		long diff = 0;
		if (mBufferingStartTime > 0) {
			diff = time - mBufferingStartTime;
		}
		if (diff > 0) {
			mTotalBufferTime = mTotalBufferTime + diff;
		}
	}

	/**
	 * Clears both app lifecycle timestamps so that a new background period is measured from a
	 * fresh stamp.
	 */
	private void clearTime() {
		mAppForegroundTime = 0;
		mAppBackgroundTime = 0;
	}

}
