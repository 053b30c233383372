/*
 * Lists three playback states. allStates returns a new array of them in declaration order.
 */
package com.akamai.amp.ads.ima.ImaSDK;

enum AdsVideoView$PlaybackState {
        STOPPED, PAUSED, PLAYING;

        public static AdsVideoView$PlaybackState[] allStates() {
            return new AdsVideoView$PlaybackState[]{STOPPED, PAUSED, PLAYING};
        }
    }
