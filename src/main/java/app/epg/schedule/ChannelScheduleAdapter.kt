/*
 * Shows one row per channel in a RecyclerView, each row holding a nested vertical list of that
 * channel's programmes that have not ended yet. setSchedules replaces the whole
 * channel-to-programmes map and redraws every row. onBindViewHolder finds the channel by its place
 * in the map's key order, drops programmes that have ended by the current network time, and passes
 * both to ChannelViewHolder.bind. All rows' nested lists share one recycled view pool and report
 * selection through the same callback. With view type 2 the whole row is one focusable target, and
 * a click reports the programme airing at that moment.
 */
package app.epg.schedule

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPx
import app.ext.ContextUtils
import app.ext.colorOf
import app.ext.getLayoutInflater
import app.ext.hasEnded
import app.ext.isAiringAt
import app.ext.isTablet
import app.layout.DrawableUtils
import app.view.binding.ChannelItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.content.ContentItem
import javax.inject.Provider

class ChannelScheduleAdapter(
    private val bindingContext: BindingContext,
    private val channelViewType: Int,
    private val networkTimeProvider: Provider<Long>,
    private val onItemSelected: (channelId: String?, scheduleId: String?) -> Unit
) : RecyclerView.Adapter<ChannelScheduleAdapter.ChannelViewHolder>() {

    /**
     * Shared by every row's nested list, so schedule item views can be reused across channels.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Row positions follow this map's key iteration order, so binding and item IDs rely on that
     * order until the next setSchedules call.
     */
    private var schedules: Map<ContentItem, List<ContentItem>> = mapOf()

    init {
        // Stable IDs come from getItemId, which hashes the channel id, so a channel keeps its ID
        // when its position changes.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // elementAt walks the keys from the start, so each bind costs time linear in the position.
        val channel = schedules.keys.elementAt(position)
        val schedule = schedules[channel]?.filterNot {
            // The time is read at bind, so a programme that ends later stays visible until the row
            // is rebound; a channel whose list is null gets an empty list and shows the empty
            // state.
            it.hasEnded(networkTimeProvider.get())
        } ?: arrayListOf()
        holder.bind(channel, schedule)
    }

    override fun getItemCount(): Int {
        return schedules.size
    }

    override fun getItemId(position: Int): Long {
        // A channel with a null id falls back to its position, so a channel without an id at
        // position 3 gets ID 3.
        return schedules.keys.elementAtOrNull(position)?.id?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(parent, channelViewType, bindingContext, onItemSelected)
    }

    fun setSchedules(value: Map<ContentItem, List<ContentItem>>) {
        schedules = value
        // The map carries no change details, so every row is redrawn.
        notifyDataSetChanged()
    }

    inner class ChannelViewHolder(
        private val parent: ViewGroup,
        private val channelViewType: Int,
        private val bindingContext: BindingContext,
        private val onItemSelected: (channelId: String?, scheduleId: String?) -> Unit,
        val binding: ChannelItemBinding = ChannelItemBinding.inflate(
            parent.context.getLayoutInflater(), parent, false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 448 dp on tablets and 244 dp otherwise; it is applied only for view type 2.
         */
        private val maxHeight = parent.context.run {
            val height = dpToPx(if (isTablet) 448 else 244)
            height
        }

        private val backgroundDrawable = DrawableUtils.createBackground(parent.context, 0, parent.context.dpToPx(4), color = parent.colorOf(R.color.pageSecondaryBackground))

        private val focusFrameDrawable: GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = parent.context.dpToPx(4).toFloat()
            setStroke(5, parent.colorOf(R.color.itemFocusFrame))
            setBounds(0, 0, binding.focusView.measuredWidth, binding.focusView.measuredHeight)
        }

        init {
            // The row takes focus and clicks itself and blocks focus to its children, so the
            // nested list is not navigated item by item.
            if (channelViewType == 2) {
                binding.root.layoutParams.apply {
                    if (this is ViewGroup.MarginLayoutParams) {
                        val bottomMargin = parent.context.run {
                            dpToPx(16)
                        }
                        this.bottomMargin = bottomMargin
                    }
                }
                binding.root.apply {
                    setMaxHeight(this@ChannelViewHolder.maxHeight)
                    isFocusable = true
                    isFocusableInTouchMode = false
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }
            // The background layer is always drawn; the frame layer shows only while the view is
            // focused and draws nothing otherwise.
            binding.focusView.background = LayerDrawable(
                arrayOf<Drawable>(
                    backgroundDrawable,
                    StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_focused), focusFrameDrawable)
                        // States match in the order they were added, so the focused entry must
                        // come before this catch-all entry.
                        addState(StateSet.NOTHING, null)
                    }
                )
            )

            binding.epgRecyclerView.apply {
                setRecycledViewPool(this@ChannelScheduleAdapter.recycledViewPool)
                layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )
                adapter = ScheduleAdapter(channelViewType, networkTimeProvider).also {
                    it.onScheduleSelected = onItemSelected
                }
                itemAnimator = null
            }
        }

        private fun onScheduleClick(channel: ContentItem, schedule: ContentItem?, view: View) {
            // If nothing is airing, the schedule id is an empty string rather than null.
            onItemSelected(channel.id, schedule?.id ?: "")
        }

        fun bind(
            channel: ContentItem,
            schedule: List<ContentItem>
        ) {
            if (channelViewType == 2) {
                val nearestEpg =
                    schedule.firstOrNull { it.isAiringAt(networkTimeProvider.get()) }
                binding.root.setOnClickListener {
                    onScheduleClick(channel, nearestEpg, it)
                }
            }
            val channelImageUrl = channel["channelImageUrl"]?.toString() ?: ""
            binding.logo.apply {
                // The tag holds the URL of the last logo that loaded, so rebinding the same
                // channel skips the load. A failure clears the tag so the next bind tries again,
                // and it shows the channel title in place of the logo.
                if (tag != channelImageUrl) {
                    ResourceLoader.load(
                        this,
                        channelImageUrl,
                        onLoadSuccess = {
                            tag = channelImageUrl
                            binding.title.text = ""
                        },
                        onLoadFailed = {
                            tag = null
                            setImageResource(android.R.color.transparent)
                            binding.title.text = channel["channelTitle"]?.toString()
                        }
                    )
                }
            }

            if (schedule.isEmpty()) {
                binding.epgRecyclerView.visibility = View.GONE
                binding.noResultView.apply {
                    title = bindingContext.translate("programlist.emptyState.title")
                    description = bindingContext.translate("programlist.emptyState.message")
                    iconDrawable = ContextUtils.getDrawableResource(context, "empty_tab_menu")
                    visibility = View.VISIBLE
                }
            } else {
                binding.noResultView.visibility = View.GONE
                binding.epgRecyclerView.apply {
                    (adapter as? ScheduleAdapter)?.setChannelAndSchedules(channel, schedule)
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
