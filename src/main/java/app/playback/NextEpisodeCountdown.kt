package app.playback

import android.view.View
import android.widget.TextView
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.content.ContentItem

class NextEpisodeCountdown internal constructor(
    val countdownView: TextView,
    private val translationKey: String,
) {
    private var remainingSeconds = Int.MAX_VALUE
    private var nextItem: ContentItem? = null

    /**
     * Invoked with the next item when the countdown ends.
     */
    var onFinished: ((item: ContentItem) -> Unit)? = null

    fun hide() {
        cancelTicks()
        countdownView.visibility = View.INVISIBLE
    }

    /**
     * Stops any countdown already posted, so calling show again restarts from the new value
     * instead of running two chains of ticks at once.
     */
    fun show(remainingSeconds: Int, nextContentItem: ContentItem) {
        cancelTicks()
        this.remainingSeconds = remainingSeconds
        this.nextItem = nextContentItem
        tickRunnable.run()
    }

    fun tick() {
        if (remainingSeconds >= 0) tickRunnable.run()
    }

    /**
     * Each run either finishes or shows the current count and posts itself again. Example:
     * show(3, item) shows 3, then 2 a second later, then 1 a second after that. onFinished fires
     * on the next run, 3 seconds after show, or at once when tick resumes a paused last second;
     * then the count is spent and tick does nothing.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (remainingSeconds <= 0) {
                cancelTicks()
                remainingSeconds = -1
                // nextItem is set by show. Until show is called the count starts at Int.MAX_VALUE,
                // so this line is not reached.
                onFinished?.invoke(nextItem!!)
                return
            }
            refreshDisplay()
            // The count is decremented after posting. The posted run reads it a second later on
            // the view's thread and shows the lowered value.
            countdownView.postDelayed(this, 1000L)
            remainingSeconds--
        }
    }

    fun cancelTicks() {
        countdownView.removeCallbacks(tickRunnable)
    }

    private fun refreshDisplay() {
        val countdownString = BindingContextHolder.translate(
            translationKey,
            seconds = remainingSeconds,
        )
        countdownView.text = countdownString
        countdownView.visibility = View.VISIBLE
    }
}
