/*
 * Extends the pager snap helper so a caller can jump to an item and have it aligned, read the
 * current snap position, and register a snap-change scroll listener. Attaching records the
 * RecyclerView and its layout manager, which the other methods need.
 */
package tv.accedo.one.dynamicui.utils

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.layout.OnSnapPositionChangeListener

class PageSnapHelper : PagerSnapHelper() {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager?=null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Stays null unless a LinearLayoutManager is already set when attaching; while null,
        // scrollToPositionAndSnap and snapToView return without scrolling.
        layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
    }

    fun addOnSnapPositionChangeListener(onSnapPositionChangeListener: OnSnapPositionChangeListener) {
        // Does nothing until attachToRecyclerView has run with a non-null view.
        recyclerView?.addOnScrollListener(
            SnapOnScrollListener(this, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL, onSnapPositionChangeListener)
        )
    }

    fun getSnapPosition(): Int {
        val manager = recyclerView?.layoutManager ?: return -1
        // No view to snap to means there is no snap position.
        val snapView = findSnapView(manager) ?: return -1
        return manager.getPosition(snapView)
    }

    fun scrollToPositionAndSnap(position : Int) {
        val recyclerView = this.recyclerView ?: return
        val layoutManager = this.layoutManager ?: return
        recyclerView.scrollToPosition(position)
        // Posted so the jump is laid out before the first visible child is looked up; right after
        // scrollToPosition the new views may not exist yet.
        recyclerView.post {
            alignFirstVisibleItem(layoutManager,this)
        }
    }

    companion object {

        private fun alignFirstVisibleItem(linearLayoutManager: LinearLayoutManager, helper: PageSnapHelper) {
            val firstVisibleChildView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition())
            firstVisibleChildView?.let { helper.snapToView(it) }
        }
    }

    fun snapToView(view:View){
        val recyclerView = this.recyclerView ?: return
        val layoutManager = this.layoutManager ?: return
        // A null distance becomes zero on both axes, so the smooth scroll does not move.
        val snapDistance = calculateDistanceToFinalSnap(layoutManager,view) ?: IntArray(2)
        recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])
    }
    
}
