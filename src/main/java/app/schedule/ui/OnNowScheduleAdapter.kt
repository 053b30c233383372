/*
 * Shows schedule content items in a RecyclerView, rendering each row's title, subtitle, time and
 * description from the schedule property templates bound to that item. Rows airing now get the
 * live label, badge, play button and a progress bar built from the item's start and end epochs,
 * while other rows have their time dimmed. Tapping a row toggles the single expanded position,
 * rebinds every row and scrolls to it. Colors and listeners are set once when a holder is created,
 * and per-item state is set again on every bind.
 */
package app.schedule.ui

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import app.ext.color
import app.ext.colorOfWithAlpha
import app.ext.getLayoutInflater
import app.ext.isAiringNow
import app.ext.toLocale

import app.view.binding.ItemScheduleBinding

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem

import billing.ConfigRepository

import java.text.SimpleDateFormat
import java.util.Date

import com.hallmarkchannel.awe.R

class OnNowScheduleAdapter(
    private val properties: Schedule.Properties,
    private val configRepository: ConfigRepository,
    private val bindingContext: BindingContext,
    private val playNowClickListener: PlayNowClickListener,
) : RecyclerView.Adapter<ScheduleViewHolder>() {
    interface PlayNowClickListener {
        fun onPlayNowClick()
    }

    /**
     * Built lazily on the first bind that formats a time, with the repository's locale at that
     * moment. The format is then kept for the life of this adapter.
     */
    private val timeFormat by lazy {
        SimpleDateFormat(
            properties.scheduleTimeFormat,
            configRepository.currentLocale.toLocale(),
        )
    }
    private val items = ArrayList<ContentItem>()
    /**
     * Index of the expanded row, or -1 when no row is expanded, so at most one row is expanded at
     * a time.
     */
    private var selectedPosition: Int = -1
    /**
     * Set only while attached. When it is null, the scroll after a row click is skipped.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Returns this adapter for chaining. The selection is cleared because an old index may point
     * at a different item in the new list.
     */
    fun replaceSchedule(newSchedule: List<ContentItem>) = apply {
        items.clear()
        items.addAll(newSchedule)
        selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val context = parent.context
        val holder = ScheduleViewHolder(
            ItemScheduleBinding.inflate(
                context.getLayoutInflater(),
                parent,
                false,
            ),
        )
        val itemTextColor = context.color(R.color.tabMenuForeground)

        // Apply theme colors to time, title, and description
        holder.binding.time.setTextColor(itemTextColor)
        holder.binding.title.setTextColor(itemTextColor)
        holder.binding.description.setTextColor(itemTextColor)

        // Text color with a low alpha for backgrounds and the separator
        val dimmedColor = ColorUtils.setAlphaComponent(itemTextColor, 25)
        holder.binding.dateBadge.setBackgroundColor(dimmedColor)
        holder.binding.expandedPanel.setBackgroundColor(dimmedColor)
        holder.binding.separator.setBackgroundColor(dimmedColor)

        // LIVE label and subtitle use tabMenuForeground
        val labelColor = context.color(R.color.tabMenuForeground)
        holder.binding.liveLabel.setTextColor(labelColor)
        holder.binding.subtitle.setTextColor(labelColor)

        // Progress bar uses buttonPrimaryBackground for the fill color
        val progressFillColor = context.color(R.color.buttonPrimaryBackground)
        holder.binding.progressBar.progressTintList = ColorStateList.valueOf(progressFillColor)
        // Semi-transparent pageHeadingForeground for the track
        val progressTrackColor = context.colorOfWithAlpha(R.color.pageHeadingForeground, 0.1f)
        holder.binding.progressBar.setBackgroundColor(progressTrackColor)

        // The label is the same for every row, so it is set once per holder rather than on each
        // bind.
        holder.binding.liveLabel.text = bindingContext.translate("programlist.onNow")

        holder.binding.playNowButton.setOnClickListener { onPlayNowButtonClick(it) }
        // The row listener reads the holder's position when clicked, not at creation, because
        // holders are reused for other positions.
        holder.itemView.setOnClickListener { onItemClick(holder, it) }
        return holder
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val contentItem = items[position]
        val itemBindingContext = bindingContext.bind(contentItem)
        val startsAt = contentItem.scheduleStartsAtEpoch
        val endsAt = contentItem.scheduleEndsAtEpoch
        val isOnAir = contentItem.isAiringNow()

        holder.binding.title.text = itemBindingContext.render(properties.scheduleTitle)
        holder.binding.subtitle.text = itemBindingContext.render(properties.scheduleSubTitle)

        // Use custom time format if provided, otherwise format the timestamp
        val timeText = if (properties.scheduleTimeFormatLiquid.isNotEmpty()) {
            itemBindingContext.render(properties.scheduleTimeFormatLiquid)
        } else {
            timeFormat.format(Date(startsAt))
        }
        holder.binding.time.text = timeText

        holder.binding.description.text = itemBindingContext.render(properties.scheduleDescription)

        // If subtitle is empty, hide it and allow title to take 2 lines
        if (holder.binding.subtitle.text.isEmpty()) {
            holder.binding.subtitle.visibility = View.GONE
            holder.binding.title.maxLines = 2
        } else {
            holder.binding.subtitle.visibility = View.VISIBLE
            holder.binding.title.maxLines = 1
        }

        // INVISIBLE keeps these views' space in the layout, unlike GONE.
        val nowPlayingVisibility = if (isOnAir) View.VISIBLE else View.INVISIBLE
        holder.binding.liveLabel.visibility = nowPlayingVisibility
        holder.binding.dateBadge.visibility = nowPlayingVisibility
        holder.binding.playNowButton.visibility = nowPlayingVisibility

        // Dim times of items that are not airing now
        val timeAlpha = if (isOnAir) 1.0f else 0.7f
        holder.binding.time.alpha = timeAlpha

        // Show/hide progress bar
        if (isOnAir) {
            holder.binding.progressBar.visibility = View.VISIBLE
            // Both values are milliseconds narrowed to Int. For example, a 10:00–11:00 show gives
            // a max of 3,600,000, and at 10:15 the progress is 900,000, so the bar is a quarter
            // full.
            holder.binding.progressBar.max = (endsAt - startsAt).toInt()
            holder.binding.progressBar.progress = (System.currentTimeMillis() - startsAt).toInt()
        } else {
            holder.binding.progressBar.visibility = View.GONE
        }

        // The panel fades in over 300 ms on every bind of the selected row, and each click rebinds
        // all rows.
        if (selectedPosition == position) {
            holder.binding.expandedPanel.visibility = View.VISIBLE
            holder.binding.expandedPanel.alpha = 0f
            holder.binding.expandedPanel.animate().setDuration(300).alpha(1f)
        } else {
            holder.binding.expandedPanel.visibility =
                View.GONE
        }

        // Hide separator on last item
        holder.binding.separator.visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    private fun onItemClick(
        holder: ScheduleViewHolder,
        view: View?,
    ) {
        val adapterPosition = holder.bindingAdapterPosition
        // The click is ignored when the holder has no valid position in this adapter.
        if (adapterPosition == RecyclerView.NO_POSITION) return
        // Tapping the expanded row collapses it, and tapping another row moves the expansion
        // there.
        selectedPosition = if (selectedPosition == adapterPosition) {
            -1
        } else {
            adapterPosition
        }
        notifyDataSetChanged()

        recyclerView?.smoothScrollToPosition(adapterPosition)
    }

    /**
     * Neither the view nor the item is passed on, so the listener only learns that a play button
     * was pressed.
     */
    private fun onPlayNowButtonClick(view: View) {
        playNowClickListener.onPlayNowClick()
    }
}
