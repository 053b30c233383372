/*
 * Connects a native playback engine to an Android GL surface, an audio output and a list of event
 * listeners. The constructor sets up audio, sets the user agent and starts a repeating poll on
 * pollHandler. Each poll tick reads native state such as position, playing, error, finished,
 * rebuffering, seeking and bitrate, and turns changes into numbered events for the listeners and
 * the spinner. play() asks listeners through event 14 whether to go on, and playWhenReady() then
 * starts the engine once the surface has a size, or leaves the start to onSurfaceChanged(). The
 * surface size and the deferred-start flag are read and written under synchronized(this).
 */
package com.akamai.amp.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import sdk.media.player.core.PlayerEventListener;
import sdk.media.player.core.audio.AudioOutput;
import sdk.media.player.core.audio.AudioPlayback;
import player.sdk.core.util.NativeLibraryLoader;
import sdk.media.player.util.SdkLog;

import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayerRenderer implements GLSurfaceView.Renderer, AudioOutput {
	private static final String TAG = "PlayerRenderer";

	/**
	 * Static, so every instance shares it; it is the delay in milliseconds between poll ticks and
	 * takes effect on the next scheduled tick.
	 */
	public static int pollIntervalMs = 400;
	/**
	 * While resumePending is false, a finished or stopped event is still owed. The poll sets it
	 * false when playback starts and true again after sending event 2, so event 2 is sent once per
	 * playback.
	 */
	public Boolean resumePending = true, timePollingActive = false;
	public int lastTimePosition;
	public Date playStartTime;
	public AudioController audioController = new AudioController();
	public String currentUrl = "";
	/**
	 * Counts frames drawn since the last fps sample; onDrawFrame resets it every 15 frames.
	 */
	public int frameCounter = 0;
	public long fps = 0, fpsSum = 0, fpsSampleCount = 0;
	public long lastFpsSampleMillis = 0;
	public int surfaceWidth = 0, surfaceHeight = 0;
	public boolean rebuffering = false;
	public boolean playPendingSurface = false;
	/**
	 * A value of 0 lets the poll look for playing or error; 1 is set after an error is reported,
	 * and startPlayback() clears it.
	 */
	public int errorState = 0;
	/**
	 * -1 means no bitrate has been read yet, so the first reading is stored without raising event
	 * 8.
	 */
	public long lastBitrate = -1;
	public boolean seekPending = false;
	public int seekPosition = 0;
	public boolean stopped = false;
	public int startOffset = -1;
	public boolean ignoreSurfaceSize = false;
	/**
	 * True when a listener answered false to event 14; the engine does not start until resume() is
	 * called.
	 */
	public boolean pluginPausedLoad = false;
	public View mProgressBar = null;

	public boolean loadRequested = false;
	public String pendingUrl = null;
	public boolean liveRequested = false;
	public int pendingStartPosition = 0;
	public boolean closed = false;
	/**
	 * Shows or hides mProgressBar by event code. It gets messages only from notifyPlayerEvent(),
	 * and only while mProgressBar is set.
	 */
	public Handler spinnerHandler = new Handler() {		
		  @Override
		  public void handleMessage(Message message) {
			  Log.i(TAG,"SPINNER handleMessage: "+message.what);
			  Log.i(TAG,"SPINNER isSeeking: "+isSeeking());
			  switch ( message.what ) {
			  	case 3: //PLAYING
			  		if(mProgressBar != null)
			  			mProgressBar.setVisibility(View.GONE);
			  		break;
			  	case 4: //ERROR
			  		if(mProgressBar != null)
			  			mProgressBar.setVisibility(View.GONE);
			  		break;
			  	case 5: //BUFFER_START
			  		if(mProgressBar != null)
			  			mProgressBar.setVisibility(View.VISIBLE);
			  		break;
			  	case 6: //BUFFER_END
			  		if(mProgressBar != null)
			  			mProgressBar.setVisibility(View.GONE);
			  		break;
			  	case 14: //PLUGIN_LOAD_START
			  		if(mProgressBar != null && !pluginPausedLoad)
			  			mProgressBar.setVisibility(View.VISIBLE);
			  		break;
			  	case 15: //RESUMED
			  		// Only hides a visible spinner when the engine is not seeking, so a seek still
			  		// in progress keeps it shown.
			  		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE && !isSeeking())
			  			mProgressBar.setVisibility(View.GONE);
			  		break;
			  }
			  if(mProgressBar != null)
			  	Log.i(TAG,"SPINNER mProgressBar.getVisibility: "+mProgressBar.getVisibility());
			  super.handleMessage(message);
		  }
	  };
	
	public boolean pollScheduled = false;
	public Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// stop() sets stopped; event 2 follows only if playback had started, which means
			// resumePending is false.
			if(stopped && !resumePending) {
				timePollingActive = false;
				resumePending = true;
				notifyPlayerEvent(2); // stopped or finished
			}
			// Time changes are reported only while polling is active and the engine is neither
			// finished nor paused; the position is cut to whole seconds.
			if(timePollingActive && !isFinished() && !isPaused()) {

				int currentPosition = (int)getTimePosition();
				//Check if this is a false reset due to a PTS disadjusment while switching between bitrates
				if(lastTimePosition != currentPosition) {
					// With lastTimePosition 42 and a reading of 1, the reading is dropped and 42
					// is kept for the next compare. After a start, lastTimePosition is -1, so a
					// first reading of 1 is reported.
					if(lastTimePosition > 1 && currentPosition == 1) {
						Log.d(TAG,"PTS disadjusment while switching");
					} else {
						lastTimePosition = currentPosition;
						notifyPlayerEvent(0); // time changed
					}
				}
			}
			if(isFinished() && !resumePending) {
				timePollingActive = false;
				resumePending = true;
				notifyPlayerEvent(2); // stopped or finished
			} else if(!timePollingActive && errorState == 0) {
				if(isPlaying()) {
					if(closed) {
						stop();
						closed = false;
					} else if(pendingUrl != null) {
						//Play the load request queued by prepare()
						play(pendingUrl, liveRequested, pendingStartPosition);
						pendingUrl = null;
					} else {
						timePollingActive = true;
						loadRequested = false;
						resumePending = false;
						// Pushes the stored surface size to the engine before announcing playing.
						onSurfaceChanged(surfaceWidth, surfaceHeight);
						notifyPlayerEvent(3); // playing
						// Baseline used by getPlaybackTime().
						playStartTime = new Date();
						lastTimePosition = -1;
					}
				}
				else if(isError()) {
					errorState = 1;
					loadRequested = false;
					timePollingActive = false;
					notifyPlayerEvent(4); // error
				}
			}
			// Edge-triggered, so event 5 is sent once on entering rebuffering and event 6 once on
			// leaving it.
			if(isRebuffering()) {
				if(!rebuffering) {
					rebuffering = true;
					notifyPlayerEvent(5); // buffer start
				}
			} else if(rebuffering) {
				rebuffering = false;
				notifyPlayerEvent(6); // buffer end
			}
			// Reports seek end with the position given to seekTo() once the engine stops seeking.
			if(seekPending && !isSeeking()) {
				dispatchExtendedEvent(11, seekPosition, 0); // seek end
				seekPending = false;
				seekPosition = 0;
			}

			long bitrate = getCurrentBitrate();
			if(lastBitrate == -1) {
				lastBitrate = bitrate;
			} else if(lastBitrate != bitrate) {
				lastBitrate = bitrate;
				notifyPlayerEvent(8); // bitrate changed
			}
			// Reschedules itself only while pollScheduled is true; clearPollScheduled() ends the
			// loop after the current tick.
			if(pollScheduled) {
				pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
			}
		}
	};
	static {
		// Loads the native library when the class loads, before any native method is called.
		NativeLibraryLoader.loadLibrary("android_player", TAG);
	}
	public ArrayList<PlayerEventListener> mListeners = new ArrayList<PlayerEventListener>();
	
	/**
	 * The handler fields are made with the constructing thread's Looper, so construction needs a
	 * thread that has one, such as the main thread.
	 */
	public PlayerRenderer(Context context) {
		super();
		audioController.initAudio();
		final String UA = buildUserAgent();
		setUserAgent(UA);		
		startPolling();
	}
	public void addPlayerListener(PlayerEventListener player) {
		mListeners.add(player);
	}
    /**
     * Only queues the load; the poll tick plays it once the engine reports playing while time
     * polling is inactive.
     */
    public void prepare(String url, boolean livestreamPreInit, int startPosition) {
		pendingUrl = url;
		liveRequested = livestreamPreInit;
		pendingStartPosition = startPosition;
		closed = false;
    }
    /**
     * Drops any queued load and sets closed, so the next poll tick that finds the engine playing
     * calls stop().
     */
    public void cancelPendingLoad() {
		pendingUrl = null;
		closed = true;
	}
	/**
	 * Combines listener answers with &&, which short-circuits: once one listener returns false,
	 * the later ones are not called. With listeners answering true, false, true, the third is
	 * skipped and the result is false. An empty list gives true.
	 */
	public boolean notifyPlayerEvent(int event) {
		if(mProgressBar != null)
			spinnerHandler.sendEmptyMessage(event);

		boolean result = true;
		for(int i = 0; i < mListeners.size(); i += 1) {
			result = result && mListeners.get(i).onPlayerEvent(event);
		}
		return result;
	}
	/**
	 * Same short-circuit rule as notifyPlayerEvent(), but nothing is sent to the spinner.
	 */
	public final boolean dispatchExtendedEvent(int event, int firstParam, int secondParam) {
		boolean result = true;
		for(int i = 0; i < mListeners.size(); i += 1) {
			result = result && mListeners.get(i).onPlayerExtendedEvent(event, firstParam, secondParam);
		}
		return result;		
	}
	/**
	 * Integer division, so samples of 29 and 30 average to 29; returns 0 before any sample.
	 */
	public long getAverageFps(){
		if(fpsSampleCount == 0) {
			return 0;
		}
		return fpsSum/fpsSampleCount;
	}
	public long getFps() {
		return fps;
	}
	public Date getPlaybackTime() {
		if(playStartTime == null) {
			return null;
		}
		Date time = new Date();
		// Adds whole seconds of position, cast to long, to the start time: a position of 90.7 adds
		// 90000 ms.
		time.setTime(playStartTime.getTime() + ((long)getTimePosition()) * 1000);
		return time;
	}
	
	/** Creates the UA string from the SDK version, OS release, 
	 * device name and CPU ABI.
	 */
	public final String buildUserAgent() {
		final String UA = String.format("Android SDK SW (%s; %s; %s; %s)", "9.5.0", 
				              	Build.VERSION.RELEASE, Build.DEVICE, Build.CPU_ABI);
		return UA;
	}

	public boolean isLoadRequested() {
		return loadRequested;
	}
	
	public void stopPolling() {
		clearPollScheduled();
	}

	/**
	 * The native command toggles, so it is sent only when not already paused.
	 */
	public void pause() {
		if(!isPaused()) {
			togglePauseCommand();
			notifyPlayerEvent(16); // paused
		}
	}
	
	public final void startPlayback(int surfaceWidth, int surfaceHeight, String url, int startOffset) {
		Log.d(TAG, "playInternal() " + url);
		// An empty URL starts nothing and sends no event.
		if (url.length() > 0){
			notifyPlayerEvent(9); // loading
			initPlayerEngine(surfaceWidth, surfaceHeight, url, startOffset);
			//Player engine is initialized but the render loop has not started yet
			timePollingActive = false;
			errorState = 0;
		}
	}
	
	/**
	 * Resets seek state so a seek-end event from the previous stream is not reported.
	 */
	public void play(String url, boolean ignoreSurfaceSize, int startOffset) {
		loadRequested = true;
		this.currentUrl = url;
		this.seekPending = false;
		this.seekPosition = 0;
		this.startOffset = startOffset;
		this.ignoreSurfaceSize = ignoreSurfaceSize;
		stopped = false;
		
		// Any listener returning false holds the load until resume().
		pluginPausedLoad = !notifyPlayerEvent(14); // plugin load start
		if(!pluginPausedLoad) {
			playWhenReady();
		}		
	}
	
	public void removePlayerListener(PlayerEventListener player) {
		mListeners.remove(player);		
	}

	/**
	 * Decides under the lock and calls startPlayback() outside it. With a 0x0 surface and
	 * ignoreSurfaceSize false, the start is deferred and onSurfaceChanged() starts it with the new
	 * size.
	 */
	public final void playWhenReady() {
		boolean start;
		synchronized(this) {
			start = ignoreSurfaceSize || (surfaceWidth != 0 && surfaceHeight != 0);
			//To handle the onSurfaceChanged event that arrives after playback start
			if(!start) playPendingSurface = true;
		}
		if(start) startPlayback(surfaceWidth, surfaceHeight, currentUrl, startOffset);
	}

	/**
	 * Either starts a load that a plugin held back, or un-pauses a paused engine with event 15.
	 */
	public void resume() {
		if(pluginPausedLoad) {
			SdkLog.d("AkamaiPlayer", "Calling resume after plugin paused load request. Intializing playback...");
			pluginPausedLoad = false;
			playWhenReady();
		} else {
			if(isPaused()) {
				togglePauseCommand();
				notifyPlayerEvent(15); // resumed
			}
		}
	}
	
	/**
	 * Sends seek start, issues the native seek, then marks the seek pending so the poll reports
	 * event 11 with str.
	 */
	public void seekTo(int str, int mls) {
		notifyPlayerEvent(19); // seek start
		seek(str, mls);		
		seekPending = true;
		seekPosition = str;
	}
		
	public final void startPolling() {
		synchronized(this) {
			if(!pollScheduled) {
				// Clears any tick still queued before scheduling, so two poll loops never run at
				// once.
				pollHandler.removeMessages(0);
				pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
				pollScheduled = true;
			}
		}
	}
	/**
	 * Sets stopped so the next poll tick sends event 2 if playback had begun.
	 */
	public void stop() {
        this.currentUrl = "";
        Log.d(TAG, "stop - Url reset");
		terminatePlayerEngine();
		loadRequested = false;
		stopped = true;
		notifyPlayerEvent(21); // playback stopped
	}
	public final void clearPollScheduled() {
		synchronized(this) {
			pollScheduled = false;
		}
	}
	
	//================================================================
	//	Native stubs
	//================================================================
	

// ------------------------------------------------------------------
// 	GetTrack stubs
// ------------------------------------------------------------------
	public native double getBufferingPercentage();
	/**
	 * Native getters that read the engine's current state and counters.
	 */
	public native double getEncodedFPS();
	public native long getDVRLength();
	public native int getDuration();
	public native int getLastMeasuredBandwidth();
	public native int getBitratesCount();
	public native int getBitratesSwitchesUp();
	public native int getBitratesSwitchesDown();
	public native double getRebufferingTime();
	public native int getRebuffers();
	public native int getCurrentBitrate();
	public native boolean isLive();
	public native int getBytesLoaded();
	public native String getStreamsInfo();

// ------------------------------------------------------------------
// 	SetTrack stubs
// ------------------------------------------------------------------
	
	public native void setVideoQuality(int bitrate);
	public native void setBitrateToPlay(int bitrate);
	public native void setRebufferingMode(int mode);
	public native void setRebufferingSize(int time);
	public native void setMaxBitrate(long bitrate);
	public native void setNetSessionMode(int duration);
	public native void setHLSStartingAlgorithm(int hlsStartingMode);
	public native void setAkamaiAlgorithmValue(int value);
	public native void setManualSwithing(boolean enable);
	public native void toggleFullscreen();
	public native boolean isFullScreen();
	public native int getVideoWidth();
	public native int getVideoHeight();
	public native void setAvoidAudioOnlyStreams(boolean isAudioOnlyStreamsAllowed);
	public native void setAdjustTimestamps(boolean adjustTimestamps);
	public native void setDropFrames(boolean enabled);
	public native void setDisableDynamicAudioFeature(boolean disable);
	public native void setDropWrongTimestampPacketsMode(int mode);
	public native void setUseMultiThread(boolean dontUseMultiThread);
	public native void seekToLive();
	public native void setUseBufferingWhenStarting(boolean useBufferingWhenStarting);
	public native String getNativeComponentVersion();
	
// ------------------------------------------------------------------
// 	Engine stubs
// ------------------------------------------------------------------
	
	public native int initPlayerEngine( int surfaceWidth, int surfaceHeight, String url, int startOffset);
	public native int terminatePlayerEngine();
	/**
	 * Native overload that updates the engine's surface; the Renderer callback and the poll tick
	 * both call it with the stored width and height.
	 */
	public native void onSurfaceChanged(int surfaceWidth, int surfaceHeight);
	public native double getTimePosition();	
	public native boolean isPlaying();
	public native boolean isAudioOnly();
	public native boolean isError();
	public native boolean isFinished();
	public native boolean isPaused();
	public native boolean isRebuffering();
	public native boolean isSeeking();
	public native void togglePauseCommand();
	public native void seek(int mls, int seconds);
	public native void setUserAgent(String userAgent);
	
// ------------------------------------------------------------------
//	RenderFrame stubs
// ------------------------------------------------------------------
	
	public native int renderFrame();

	//region GLSurfaceView.Renderer Overrides
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * Stores the new size under the lock and consumes playPendingSurface there, so a deferred
	 * start is taken only once; event 13 is always sent.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "Surface Change!");
		boolean start;
		synchronized(this) {
			if(surfaceWidth != width || surfaceHeight != height) {
				surfaceWidth = width;
				surfaceHeight = height;
			}
			start = playPendingSurface;
			playPendingSurface = false;
		}
		// This consumes a start deferred by playWhenReady(). In that case the new size goes to
		// initPlayerEngine() rather than the native surface update. The lock is not held here.
		if(start) {
			startPlayback(width, height, currentUrl, startOffset);
		} else {
			Log.d(TAG, "Updating surface");
			onSurfaceChanged(width, height);
		}
		notifyPlayerEvent(13); // surface changed
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Samples fps every 15 frames. After a reset, frameCounter reaches 15 at the next sample
		// and the formula divides by 14: 500 ms gives 1000/(500/14) = 28. On the very first frame
		// only the timestamp is set.
		if(frameCounter%15 == 0) {
			if(frameCounter > 1) {
				float msElapsed = System.currentTimeMillis()-lastFpsSampleMillis;
				// If no time has passed, the previous fps value is kept and still added to the
				// sum.
				if(msElapsed > 0) { 
					fps = (long)(1000/(msElapsed/(frameCounter-1)));
				}
				fpsSum += fps; //fpsSum is a sum of all fps values taken every 15 frames
				fpsSampleCount += 1; //Counts number of fps values taken
			}
			frameCounter = 0;
			lastFpsSampleMillis = System.currentTimeMillis();
		}
		
		renderFrame();
		
		frameCounter += 1;
	}	
	//endregion

	@Override
	public void resumeAudio() {
		// Hands this renderer's audio controller to the shared playback helper.
		AudioPlayback.resume(audioController);			
	}
	@Override
	public void pauseAudio() {
		AudioPlayback.pause(audioController);			
	}
	@Override
	public void setVolume(float leftChannelVolume) {
	}
}
