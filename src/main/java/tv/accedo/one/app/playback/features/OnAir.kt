/*
 * Tracks which scheduled program is airing on a live channel during playback and reports each
 * change through onProgramChange. On construction it checks that a scheduled program list is
 * enabled in config. If so, setup waits for the first playback item and, for live content only,
 * loads channels and selects the one matching the item. Once the schedule loads, it starts
 * observing playback timestamps and ad events. Each timestamp is matched against the schedule, and
 * near a program's end the schedule is refreshed, throttled through lastRefetchedAt.
 */
package tv.accedo.one.app.playback.features

import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.ext.scheduleDuration
import app.ext.hasScheduledProgramList
import app.ext.isAiringAt
import app.playback.resolveContentItem
import billing.ConfigRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.AppLogger
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.app.programlist.ProgramListViewModel.State
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoAds

class OnAir(
    val configRepository: ConfigRepository,
    val lifecycleOwner: LifecycleOwner,
    val viewModel: VideoPlayerViewModel,
    val programListViewModel: ProgramListViewModel,
    val playbackProgress: PlaybackProgress
): VideoAds.Listener {
    companion object {
        /**
         * Used twice: a program must last longer than this to trigger a refresh, and the refresh
         * fires once less than this remains before it ends.
         */
        const val REFETCH_THRESHOLD = 10_000L // 10 seconds
        const val REFETCH_THROTTLE = 20_000L  // 20 seconds
    }

    /**
     * Properties of the first enabled schedule feature, or null when none is enabled.
     */
    val properties: Schedule.Properties? = configRepository.s3ConfigOrDefault.features.schedule
        .firstOrNull { it.enabled }?.properties

    var program: ContentItem? = null
        private set

    var ad: VideoAds.AdInfo? = null
        private set

    var isAdBeingPlayed: Boolean = false
        private set

    var onProgramChange: ((prev: ContentItem?, current: ContentItem?) -> Unit)? = null

    private val playbackProgressObserver = Observer<Long> {
        onPlaybackProgress(it)
    }

    /**
     * Uptime in milliseconds, set at construction, so the first refresh cannot happen within
     * REFETCH_THROTTLE of creating this object.
     */
    var lastRefetchedAt = SystemClock.uptimeMillis()

    val channel get() = programListViewModel.selectedChannel

    val schedule get() = programListViewModel.schedules

    init {
        if (isEnabled) {
            setup()
        } else {
            AppLogger.Logger.info("ProgramList is disabled. Skipping OnAir feature init.")
        }
    }

    /**
     * Runs in the owner's lifecycleScope, so it is cancelled with the owner; first() suspends
     * until the playback LiveData emits.
     */
    private fun setup() = lifecycleOwner.lifecycleScope.launch {
        AppLogger.Logger.info("Setup OnAir player feature. Waiting for playback item...")

        val playbackItem = viewModel.playback.asFlow().first()

        if (playbackItem == null) {
            AppLogger.Logger.warning("Playback item is null. Skipping OnAir feature init.")
            return@launch
        }

        val item = playbackItem.resolveContentItem()
        if (!item.isLive) {
            AppLogger.Logger.info("Item is not a live content. Skipping OnAir feature init.")
            return@launch
        }

        AppLogger.Logger.info("Content is live. Fetching channels to find relevant channel for: ${item.id}")

        programListViewModel.loadChannels(false)
        programListViewModel.state.observe(lifecycleOwner) {
            if (it == State.CHANNELS_LOADED) {
                AppLogger.Logger.info("Channels loaded. Try to select channel (id: ${item.id}) and loading schedule.")

                lifecycleOwner.lifecycleScope.launch {
                    programListViewModel.selectChannel(item.id)

                    val channel = programListViewModel.selectedChannel
                    if (channel != null) {
                        AppLogger.Logger.info("Channel found: ${channel.title}.")
                    } else {
                        AppLogger.Logger.info("Channel not found: ${item.id}.")
                    }
                }
            } else if (it == State.SCHEDULE_LOADED) {
                AppLogger.Logger.info("Schedule loaded. ${programListViewModel.schedules.size} programs found. Observing playback progress...")
                // Removing before observing keeps a single registration if the state emits
                // SCHEDULE_LOADED more than once.
                playbackProgress.timestamp.removeObserver(playbackProgressObserver)
                playbackProgress.timestamp.observe(lifecycleOwner, playbackProgressObserver)

                // Add ad observer
                playbackProgress.player.videoAds.forEach { videoAds ->
                    videoAds.removeListener(this@OnAir)
                    // Remove-then-add likewise stops this listener from being registered twice on
                    // the same VideoAds.
                    videoAds.addListener(this@OnAir)
                }
            }
        }
    }

    val isEnabled get() =
        configRepository.s3ConfigOrDefault.hasScheduledProgramList()

    private fun onPlaybackProgress(
        timestamp: Long
    ) {
        // Zero or negative timestamps are ignored, leaving the current program and the refresh
        // timing unchanged.
        if (timestamp <= 0) {
            AppLogger.Logger.info("Skipping playback progress due to potentially invalid timestamp: $timestamp")
            return
        }

        // Picks the first schedule entry airing at the timestamp; null when none is, which counts
        // as a change if a program was set before.
        val currentProgram = schedule.firstOrNull { item ->
            item.isAiringAt(timestamp)
        }

        if (currentProgram != program) {
            AppLogger.Logger.info("Live program has changed from '${program?.title}' to '${currentProgram?.title}'")

            val prev = program
            program = currentProgram

            onProgramChange?.invoke(prev, currentProgram)
        }

        // Example: a 30-minute program ending at E, with timestamp E-8000, has 8000 left, which is
        // below 10000, so it refreshes if more than 20000 ms of uptime passed since the last
        // refetch. Programs lasting 10 s or less never trigger this.
        if (currentProgram != null
            && currentProgram.scheduleDuration > REFETCH_THRESHOLD
            && currentProgram.scheduleEndsAtEpoch - timestamp < REFETCH_THRESHOLD
            && SystemClock.uptimeMillis() - lastRefetchedAt > REFETCH_THROTTLE
        ) {
            AppLogger.Logger.info("Program is close to end. Fetching schedule...")
            programListViewModel.refreshSchedule()
            lastRefetchedAt = SystemClock.uptimeMillis()
        }
    }

    /**
     * Only pod start and completion are handled. The stored program is kept, so listeners see it
     * swapped for null during the ad pod and restored when the pod completes.
     */
    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        if (event == VideoAds.AdEvent.AD_POD_START) {
            isAdBeingPlayed = true
            ad = adInfo
            onProgramChange?.invoke(program, null)
        } else if (event == VideoAds.AdEvent.AD_POD_COMPLETE) {
            isAdBeingPlayed = false
            ad = null
            onProgramChange?.invoke(null, program)
        }
    }
}
