/*
 * Routes MediaPlayerEngine calls to a native library loaded in the constructor, with most engine
 * operations declared native. isInitialized reports whether that load succeeded. enqueueSegment
 * forwards segments to the native enqueueBuffer. Volume, mute and unmute only log errors, while
 * close and setVideoView have empty bodies.
 */
package com.akamai.amp.media;

import android.util.Log;
import android.view.Surface;

import com.akamai.amp.media.hls.PlayingSegmentInfo;

import player.sdk.core.media.MediaPlayerEngine;
import player.sdk.core.media.PlayerVideoView;
import player.sdk.core.util.NativeLibraryLoader;

public class NativeMediaPlayerHelper implements MediaPlayerEngine {

	public boolean initialized = false;

	public NativeMediaPlayerHelper() {
		// Each construction attempts the load; a false result leaves initialized false, which
		// isInitialized exposes before any native method is used.
		initialized = NativeLibraryLoader.loadLibrary("androidsdk-native", "NativeMediaPlayerHelper");
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void close() {

	}

	@Override
	public boolean enqueueSegment(String url, byte[] data, boolean newUrl, boolean lastSegment, int notUsed, boolean mediaChange, int position, int mediaSegmentIndex) {
		// mediaSegmentIndex is dropped; the other arguments pass through in the same order.
		return enqueueBuffer(url, data, newUrl, lastSegment, notUsed, mediaChange, position);
	}
	
	/**
	 * Declared final so subclasses cannot replace the native entry point that enqueueSegment
	 * depends on.
	 */
	public final native boolean enqueueBuffer(String url,
			byte[] audioBuf, 
			boolean newUrl, 
			boolean lastSegment,
			int notUsed,
			boolean mediaChange,
			int position);

	@Override
	public native void clearBuffer();

	@Override
	public native long getTimePosition();

	@Override
	public native int getBufferInQueue();

	@Override
	public native int getBitrateOfLastSegmentPushed();

	@Override
	public native int getCurrentPosition(PlayingSegmentInfo playingSegmentInfo);


	@Override
	public native boolean createStreamingMediaPlayer();
	
	@Override
	public native boolean initNativeEngine();
	
	@Override
	public native void setSurface(Surface surface);

	@Override
	public native void setPlayingPauseState(boolean state);

	@Override
	public native void releasePlayer();

	@Override
	public native void shutdownNativeMediaEngine();

	@Override
	public native void initEventCallbacks();

	@Override
	public void setVideoView(PlayerVideoView videoViewObj) {

	}

	@Override
	public void unmute() {
		Log.e("NativeMediaPlayerHelper", "unmute() method not implemented in " + NativeMediaPlayerHelper.class.getCanonicalName());
	}

	@Override
	public void mute() {
		Log.e("NativeMediaPlayerHelper", "mute() method not implemented in " + NativeMediaPlayerHelper.class.getCanonicalName());
	}

	@Override
	public void setVolume(float vol) {
		Log.e("NativeMediaPlayerHelper", "setVolume() method not implemented in " + NativeMediaPlayerHelper.class.getCanonicalName());
	}

}
