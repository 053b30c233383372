/*
 * Reports the snap helper's position to a listener while a RecyclerView scrolls, but only when
 * that position changes.
 */
package tv.accedo.one.dynamicui.utils

import androidx.recyclerview.widget.RecyclerView
import app.layout.OnSnapPositionChangeListener

/** Tells the listener the snap helper's position whenever it changes, as the list scrolls. */
class SnapOnScrollListener(
    private val snapHelper: PageSnapHelper,
    private val behavior: Behavior,
    private val onSnapPositionChangeListener: OnSnapPositionChangeListener,
) : RecyclerView.OnScrollListener() {

    enum class Behavior { NOTIFY_ON_SCROLL }

    /**
     * Starting from NO_POSITION means the first real snap position is always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior != Behavior.NOTIFY_ON_SCROLL) return
        val position = snapHelper.getSnapPosition()
        // If there is no snap position, or it is the same as last time, nothing is reported, so
        // the listener never gets one position twice in a row.
        if (position != RecyclerView.NO_POSITION && position != snapPosition) {
            snapPosition = position
            onSnapPositionChangeListener.onSnapPositionChange(position)
        }
    }
}
