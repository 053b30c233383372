/*
 * Builds a binding context describing the current player: its metrics under "player", the active
 * ad provider under "ad", and the raw playback info under "playbackInfo". A null player gives an
 * empty context. Volume comes from the system audio service, and metric getters that throw fall
 * back to the string "0".
 */
package app.ext

import android.content.Context
import android.media.AudioManager
import app.binding.bindingContextOf
import app.binding.bindingContextOf as bindingEntry
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

fun VideoPlayer?.buildPlayerBindings(s3Config: S3Config) =
    if (this == null) bindingContextOf(
    )
    else {
        val audioManager =
            this.view.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Converts the music stream volume to a percentage, so a max of 15 and a current of 6 give
        // 6 / 15 * 100 = 40. A max of 0 yields 0 instead of dividing by zero.
        val volumeLevelPercent = if (maxVolume == 0f) 0 else currentVolume / maxVolume * 100
        val size = this.size
        // Each of these getters is wrapped on its own, so one throwing getter does not stop the
        // whole context from being built.
        val frameRate = try { this.frameRate.toString() } catch (e: Exception) { "0" }
        val bitrate = try { this.bitrate.toString() } catch (e: Exception) { "0" }
        val averageBitrate = try { this.averageBitrate.toString() } catch (e: Exception) { "0" }
        val quality = this.videoStream?.resolution?.name ?: ""
        val streamUrl = this.videoStream?.url ?: ""
        // True when the playback info carries any advertisement, when the player has built-in ads,
        // or when the config enables any video ad feature.
        val hasAds = (this.playbackInfo?.advertisements.isNullOrEmpty() &&
                this.builtInVideoAds.isEmpty()).not() ||
                s3Config.features.videoAds.any { it.enabled }
        bindingContextOf(
            bindingEntry(
                "player", mapOf(
                    "fullscreen" to !this.view.isEmbedded(),
                    "width" to size.width,
                    "height" to size.height,
                    "frameRate" to frameRate,
                    "bitrate" to bitrate,
                    "averageBitrate" to averageBitrate,
                    "position" to this.currentPosition / 1000,
                    "quality" to quality,
                    "vendorName" to this.name,
                    "vendorVersion" to this.version,
                    "volume" to volumeLevelPercent.toInt(),
                    "streamUrl" to streamUrl,
                    "duration" to this.duration / 1000,
                    "hasAds" to hasAds
                )
            ),
            bindingEntry(
                "ad", mapOf(
                    // the "key" of the advertisement that is used to display ads, either from the config or the plugin built in ads
                    "provider" to (s3Config.features.videoAds.firstOrNull { it.enabled }?.key
                        ?: this.builtInVideoAds.firstOrNull()?.name)
                )
            ),
            bindingEntry("playbackInfo", this.playbackInfo)
        )
    }
