/*
 * Chooses which HLS variant to play from a list of bandwidths and hands approved changes to an
 * HlsStreamController. The constructor builds the bitrates list from the sorted variants and picks
 * a starting index. isBitrateSwitchNeeded or setManualBitrate then store a target in pendingIndex,
 * and switchBitrate applies that target and clears it. currentIndex and pendingIndex are both
 * indexes into bitrates.
 */
package com.akamai.amp.media;

import android.util.Log;

import player.sdk.core.media.BitrateTrackInfo;
import player.sdk.core.media.hls.HlsStreamController;
import player.sdk.core.media.hls.VariantStream;

import java.util.ArrayList;
import java.util.Arrays;

public class BitrateSelector {
    public enum ManualBitrateSwitch {
        None,
        SwitchUp,
        SwitchDown
    }

    public HlsStreamController player;
    public ArrayList<BitrateTrackInfo> bitrates = new ArrayList<BitrateTrackInfo>();
    /**
     * Index into bitrates of the playing variant; -1 means no variant fit under the maximum.
     */
    public int currentIndex = -1;
    public int maxBitrate = 8000000;
    public int startBitrate;

    public ManualBitrateSwitch manualSwitch = ManualBitrateSwitch.None;
    /**
     * Target index waiting for switchBitrate; -1 means nothing is pending.
     */
    public int pendingIndex = -1;

    public boolean autoSwitch = true;

    public BitrateSelector(HlsStreamController player, VariantStream[] tracks, int maxVideoBitrate, int bitrate, int bitrateLevelForFirstSegment) {

        this.player = player;
        this.maxBitrate = maxVideoBitrate;
        // The default first choice is the bandwidth of tracks[0] read before sorting, so it
        // depends on the caller's order.
        int bitrateForFirstSwitch = tracks[0].getBandwidth();

        // Sorts the caller's array in place by VariantStream's natural order; every index below
        // follows that order.
        Arrays.sort(tracks);

        // With no requested bitrate, picks the last entry that has a resolution and a bandwidth
        // below bitrateLevelForFirstSegment, stopping at the first such entry at or above it;
        // entries without a resolution are skipped. Example: 300k (no resolution), 800k, 1.5M with
        // a level of 1M gives 800k.
        if (bitrate == 0) {
            for (int i = 0; i < tracks.length; i++) {
                int trackBitrate = tracks[i].getBandwidth();
                if (!tracks[i].getResolution().equalsIgnoreCase("")) {
                    if (trackBitrate < bitrateLevelForFirstSegment){
                        bitrateForFirstSwitch = trackBitrate;
                    }
                    else {
                        break;
                    }
                }
            }
        }

        for (int idx = 0; idx < tracks.length; idx++) {
            if (tracks[idx].getResolution().equalsIgnoreCase("") && tracks[idx].getCodecs().equalsIgnoreCase("")) {
                bitrates.add(new BitrateTrackInfo(tracks[idx].getBandwidth(), false));
            } else {
                // The second flag is true only when resolution is empty but codecs is not.
                bitrates.add(new BitrateTrackInfo(tracks[idx].getBandwidth(), tracks[idx].getResolution().equalsIgnoreCase("")));
            }

            // The first matching bandwidth wins, so duplicates resolve to the lowest index.
            if (currentIndex == -1 && tracks[idx].getBandwidth() == bitrateForFirstSwitch) {
                currentIndex = idx;
            }
        }

        // Steps down until the bandwidth fits under maxVideoBitrate; if nothing fits, currentIndex
        // ends at -1 and startBitrate becomes -1.
        while (currentIndex >= 0 && bitrates.get(currentIndex).getBitrate() > maxVideoBitrate) {
            currentIndex--;
        }

        if (currentIndex >= 0) {
            startBitrate = bitrates.get(currentIndex).getBitrate();
        } else {
            startBitrate = -1;
        }
        Log.d("BitrateSelector", "Starting bitrate " + startBitrate);
    }

    public void switchBitrate(String baseUrlPlaylist, int reason) {

        // Does nothing unless a target is pending and differs from the current index.
        if (pendingIndex != -1 && currentIndex != pendingIndex) {
            currentIndex = pendingIndex;
            BitrateTrackInfo bitrate = bitrates.get(pendingIndex);

            Log.d("BitrateSelector", "Bitrate is switched to " + bitrate.getBitrate() + " for " + baseUrlPlaylist);

            int currentMediaSequenceIndex = player.getMediaSequenceIndex(baseUrlPlaylist);
            Log.d("BitrateSelector", "currentMediaSequenceIndex = " + currentMediaSequenceIndex);
            // The seeked flag is read and cleared before the switch, so the player receives it
            // once.
            boolean wasSeeked = player.isSeeked();
            player.setSeeked(false);
            player.switchBitrate(bitrate.getBitrate(), currentMediaSequenceIndex, -1, reason, wasSeeked);
            // Cleared only after a switch, so a pending index equal to currentIndex stays set.
            pendingIndex = -1;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getStartBitrate() {
        return startBitrate;
    }

    /**
     * Calculate bitrate to switch to
     *
     * @param baseUrlPlaylist Playlist url
     * @param bitrate         Reported bitrate
     * @return true if bitrate switch is needed
     */
    public boolean isBitrateSwitchNeeded(String baseUrlPlaylist, int bitrate) {
        boolean wasBitrateSwitched = false;

        // Requires currentIndex to be a valid index into bitrates.
        int currentBitrate = bitrates.get(currentIndex).getBitrate();

        Log.d("BitrateSelector", "isBitrateSwitchNeeded: " + baseUrlPlaylist + " Current bitrate: " + currentBitrate + " . Reported bitrate:" + bitrate);

        // With autoSwitch on, only a pending manual request counts and the reported bandwidth is
        // not examined.
        if (autoSwitch) {
            wasBitrateSwitched = manualSwitch == ManualBitrateSwitch.SwitchDown || manualSwitch == ManualBitrateSwitch.SwitchUp;
        } else {

            // Steps down one entry when the report is under 110% of the current bandwidth, unless
            // already at index 0 or the lower entry is audio-only; that early return leaves
            // manualSwitch unchanged. Example: current 800k, a report of 850k is under 880k.
            if (bitrate < currentBitrate * 1.1) {

                if (currentIndex != 0) {
                    BitrateTrackInfo previousBmdTrackInfo = bitrates.get(currentIndex - 1);
                    if (previousBmdTrackInfo.isAudioOnly()) {
                        return false;
                    }
                    BitrateTrackInfo currentBmdTrackInfo = bitrates.get(currentIndex);
                    currentBmdTrackInfo.markSwitchedDown();
                    pendingIndex = currentIndex - 1;
                    wasBitrateSwitched = true;
                }
            } else {

                int newBitrateIndex = currentIndex;
                BitrateTrackInfo newBitrate = null;

                // Keeps the highest index whose bandwidth times 1.1 the report covers, stopping at
                // the first covered entry above maxBitrate. Example: current 800k, report 2M,
                // entries 1.5M and 3M give 1.5M, since 1.65M fits and 3.3M does not.
                for (int i = currentIndex + 1; i < bitrates.size(); i++) {

                    newBitrate = bitrates.get(i);

                    if (bitrate >= newBitrate.getBitrate() * 1.1) {
                        if (newBitrate.getBitrate() > maxBitrate) {
                            //End of approved profiles
                            break;
                        }
                        newBitrateIndex = i;
                    }
                }

                // newBitrate holds the last entry examined, not necessarily the chosen one; the
                // index check confirms an upward move was found.
                if (newBitrate != null && newBitrate.getBitrate() != currentBitrate && newBitrateIndex > currentIndex) {
                    if (bitrates.get(newBitrateIndex).canSwitchUp() == true) {
                        wasBitrateSwitched = true;
                        pendingIndex = newBitrateIndex;
                    }
                }
            }
        }

        // reset manual switch here
        manualSwitch = ManualBitrateSwitch.None;

        return wasBitrateSwitched;
    }

    public void setManualBitrate(int bitrate) {

        if (bitrate > 0) {
            // The argument is stored directly as pendingIndex, and its direction is judged against
            // the previous pendingIndex; zero or negative values are ignored.
            manualSwitch = bitrate < pendingIndex ? ManualBitrateSwitch.SwitchDown : ManualBitrateSwitch.SwitchUp;
            pendingIndex = bitrate;

            Log.d("BitrateSelector", "Bitrate is switched manually - " + bitrate);
        }
    }

    public void setAutoSwitch(boolean isAutoSwitch) {
        autoSwitch = isAutoSwitch;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }
}
