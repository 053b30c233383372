/*
 * Mutes and unmutes whatever AudioTrack is held in the public field through AudioTrackUtils;
 * initAudio registers Java callbacks through native code.
 */
package com.akamai.amp.media;

import android.media.AudioTrack;

import player.sdk.core.media.audio.AudioControl;
import player.sdk.core.media.audio.AudioTrackUtils;

public class AudioController implements AudioControl {

	/**
	 * Stays null until assigned from outside; mute and unmute pass its current value on.
	 */
	public AudioTrack audioTrack = null;

	public void initAudio() {
		InitAudioJavaCallbacks();
	}

	@Override
	public void setVolume(float vol) {

	}

	@Override
	public void unmute() {
		AudioTrackUtils.unmute(audioTrack);
	}

	@Override
	public void mute() {
		AudioTrackUtils.mute(audioTrack);		
	}

	public native void InitAudioJavaCallbacks();
}
