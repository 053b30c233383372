/*
 * Declares the JNI entry points into the native player library, which processes segments, runs the
 * playback server and reports position and queue state.
 */
package com.akamai.amp.media.hls;

import player.sdk.core.util.NativeLibraryLoader;

public class NativeHelper {
	
	public NativeHelper () {
		// Each construction requests the native library before any native method is called.
		NativeLibraryLoader.loadLibrary("android_player", "NativeHelper");
	}
	
	public native int processSegment(String segmentUrl, byte[] buffer, boolean isSeekingOperation);
	public native int startServer(int port, long startOffset);
	public native int stopServer();
	public native int getCurrentPosition(PlayingSegmentInfo info);
	public native int getBuffersInQueue();
	public native boolean isPlaybackFinished();
	public native long getLastPTS();
	public native void forcePause();
	public native void forceResume();
}
