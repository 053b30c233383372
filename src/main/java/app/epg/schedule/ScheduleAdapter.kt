/*
 * Shows one channel's schedule entries as RecyclerView rows and keeps a single selected row index
 * that the adapter and all its holders share. setChannelAndSchedules replaces the data and clears
 * the selection, and selectSchedule selects a row by schedule id. onCreateViewHolder picks the
 * live or the default row from the constructor's viewType and styles each holder once through
 * applyStyle. bind then sets the checked state, the click and focus listeners, the texts and
 * colours, and a progress bar for the entry airing now. A click or focus on a row moves the
 * selection through selectPosition, which redraws the row that was selected before.
 */
package app.epg.schedule

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.StateSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.ext.dpToPx
import app.ext.getColorCompat
import app.ext.colorOf
import app.ext.getColorWithAlpha
import app.ext.getLayoutInflater
import app.ext.scheduleDuration
import app.ext.hasEnded
import app.ext.isAiringNow
import app.layout.DrawableUtils
import app.view.binding.LiveScheduleItemBinding
import app.view.binding.ScheduleItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Provider

/**
 * viewType sets the row style for every row, whatever the type RecyclerView passes in.
 * networkTimeProvider gives the current time that live rows use to dim programs that have ended.
 */
class ScheduleAdapter constructor(
    private val viewType: Int,
    private val networkTimeProvider: Provider<Long>
) : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    init {
        // Stable ids work together with getItemId, which derives each id from the schedule's id.
        setHasStableIds(true)
    }

    /**
     * Holds the position of the checked row, or null when no row is checked. Only the adapter and
     * its holders change it.
     */
    var selectedIndex: Int? = null
        private set
    var channel = ContentItem()
    var schedules: List<ContentItem> = emptyList()
    /**
     * Both callbacks receive the channel id first and the schedule id second.
     */
    var onScheduleSelected: ((String, String) -> Unit)? = null
    var onScheduleFocused: ((String, String) -> Unit)? = null

    /**
     * A blank id clears the selection without any callback. This method triggers no redraw, so
     * rows show the new index only when they are bound again.
     */
    fun selectSchedule(selectedScheduleId: String) {
        if (selectedScheduleId.isNotBlank()) {
            // Find the index of the schedule matching the provided id.
            val index = schedules.indexOfFirst { it.id == selectedScheduleId }

            // No match clears the selection.
            selectedIndex = if (index >= 0) index else null

            // Runs even when no schedule matches, and passes the requested id rather than a
            // matched one.
            onScheduleSelected?.invoke(channel.id, selectedScheduleId)
            return
        }

        selectedIndex = null
    }

    /**
     * Both fields are set before notifyDataSetChanged so that rebinding reads the new list. A
     * selection from the old list is dropped.
     */
    fun setChannelAndSchedules(channel: ContentItem, schedules: List<ContentItem>) {
        this.channel = channel
        this.schedules = schedules
        this.selectedIndex = null
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.bind(position, schedules[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        return when {
            // This checks the adapter's own viewType field, not the parameter. The holder copies
            // both callbacks here, so set them before the first layout.
            this.viewType == 3 -> LiveViewHolder(parent, onScheduleSelected, onScheduleFocused)
            else -> DefaultViewHolder(parent, onScheduleSelected, onScheduleFocused)
        }.also { it.applyStyle() }
    }

    override fun getItemCount() = schedules.size

    /**
     * Hashes the schedule id into a Long. If there is no item at the position, it falls back to
     * the position, so position 5 in a list of 3 returns 5.
     */
    override fun getItemId(position: Int): Long {
        return schedules.getOrNull(position)?.id?.hashCode()?.toLong() ?: position.toLong()
    }

    /**
     * Builds its drawables and colour lists once per holder. Subclasses supply the views and can
     * extend bind and applyStyle.
     */
    abstract inner class ScheduleViewHolder(
        parent: ViewGroup,
        private val onItemSelected: ((String, String) -> Unit)?,
        private val onItemFocused: ((String, String) -> Unit)?,
        binding: ViewBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        val context: Context = parent.context
        val transparentBackground: ColorDrawable = ColorDrawable(Color.TRANSPARENT)
        /**
         * A rounded background, 4dp at the corners, filled with the primary button colour. The
         * focus selectors of both row types reuse it.
         */
        val focusBackground: GradientDrawable = DrawableUtils.createGradientDrawable(
            context,
            0,
            corners = context.dpToPx(4),
            color = context.getColorCompat(R.color.buttonPrimaryBackground)
        )
        val headingColor = context.getColorCompat(R.color.pageHeadingForeground)
        val primaryTextColor = context.getColorCompat(R.color.buttonPrimaryForeground)
        private val dimmedHeadingColor = context.getColorWithAlpha(R.color.pageHeadingForeground, 0.7f)
        /**
         * ColorStateList uses the first state that matches, so the focused entry must come before
         * the StateSet.NOTHING fallback.
         */
        private val firstItemTextColors: ColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING),
            intArrayOf(primaryTextColor, headingColor))
        /**
         * Rows after the first show the heading colour at 70% alpha when they are not focused.
         */
        private val otherItemTextColors: ColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING),
            intArrayOf(primaryTextColor, dimmedHeadingColor))

        abstract val rootView: ViewGroup
        abstract val startsAtView: AppCompatTextView
        abstract val titleView: AppCompatTextView
        abstract val subtitleView: AppCompatTextView
        abstract val progressBar: ProgressBar

        open fun bind(position: Int, schedule: ContentItem) {
            rootView.apply {
                if (this is Checkable) {
                    // A row is checked only when its position equals selectedIndex. A null index
                    // leaves every row unchecked.
                    isChecked = selectedIndex?.let {
                        position == it
                    } ?: false
                }

                // The listener is installed only if a callback existed when the holder was
                // created. The closure captures this bind's position and schedule, and each bind
                // replaces it.
                onItemSelected?.let {
                    setOnClickListener { _ ->
                        selectPosition(position)

                        (this as? Checkable)?.isChecked = true

                        it(channel.id, schedule.id)
                    }
                }

                onItemFocused?.let {
                    setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            // Only gaining focus selects a row. Losing focus leaves the selection
                            // where it is.
                            selectPosition(position)

                            (rootView as? Checkable)?.isChecked = true

                            it(channel.id, schedule.id)
                        }
                    }
                }
            }

            // Use the appropriate colors for the text items.
            val textColors = when {
                // Position 0 keeps the full heading colour. Position 1 and later rows get the
                // dimmed one.
                position == 0 -> firstItemTextColors
                else -> otherItemTextColors
            }

            startsAtView.apply {
                setTextColor(textColors)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f)
                // As the on-now list shows its times: the config's default format, "HH:mm".
                text = SimpleDateFormat(Schedule.Properties().scheduleTimeFormat, Locale.getDefault()).format(Date(schedule.scheduleStartsAtEpoch))
            }

            titleView.apply {
                setTextColor(textColors)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f)
                // A missing property gives null, and TextView shows null as empty text, so the
                // blank check below hides the view.
                text = schedule.get("scheduleTitle")?.toString()

                // Row style 2 keeps the title to one line and ends it with an ellipsis.
                if (this@ScheduleAdapter.viewType == 2) {
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }

                visibility = when {
                    text.isBlank() -> View.GONE
                    else -> View.VISIBLE
                }
            }

            subtitleView.apply {
                setTextColor(textColors)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                text = schedule.get("scheduleSubTitle")?.toString()

                visibility = when {
                    text.isBlank() -> View.GONE
                    else -> View.VISIBLE
                }
            }

            // Only update the progress bar if this is showing the schedule currently airing.
            if (schedule.isAiringNow()) {
                progressBar.apply {
                    // Progress is the milliseconds elapsed since scheduleStartsAtEpoch, the same
                    // epoch-millisecond value that is formatted above. For example, 15 minutes
                    // after the start, progress is 900000.
                    max = schedule.scheduleDuration.toInt()

                    progress = (System.currentTimeMillis() - schedule.scheduleStartsAtEpoch).toInt()

                    visibility = View.VISIBLE
                }
            } else {
                progressBar.visibility = View.GONE
            }
        }

        /**
         * If the selection moves, say from 2 to 5, row 2 is redrawn so that it unchecks. The
         * caller checks the new row directly. Selecting the same position again skips the redraw.
         */
        fun selectPosition(position: Int) {
            selectedIndex?.let {
                if (it != position) {
                    notifyItemChanged(it)
                }
            }

            selectedIndex = position
        }

        /**
         * onCreateViewHolder calls this once per holder. It sets a 2-high bar with a track in the
         * heading colour at 20% alpha and a fill in the full heading colour.
         */
        open fun applyStyle() {
            progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                progressColor = progressBar.context.getColorWithAlpha(R.color.pageHeadingForeground, 0.2f),
                roundedProgressColor = progressBar.context.getColorCompat(R.color.pageHeadingForeground),
                height = 2.0f)
        }
    }

    inner class DefaultViewHolder(
        parent: ViewGroup,
        onScheduleSelected: ((String, String) -> Unit)? = null,
        onScheduleFocused: ((String, String) -> Unit)? = null,
        private val binding: ScheduleItemBinding = ScheduleItemBinding.inflate(parent.context.getLayoutInflater(), parent, false)
    ) : ScheduleViewHolder(parent, onScheduleSelected, onScheduleFocused, binding) {
        override val rootView: ViewGroup
            get() = binding.root
        override val startsAtView: AppCompatTextView
            get() = binding.textStartsAt
        override val subtitleView: AppCompatTextView
            get() = binding.textSubtitle
        override val titleView: AppCompatTextView
            get() = binding.textTitle
        override val progressBar: ProgressBar
            get() = binding.progressbar

        /**
         * Default rows change their background only on focus, never on checked state.
         */
        override fun applyStyle() {
            super.applyStyle()

            // The focused state is added first and StateSet.NOTHING last, because
            // StateListDrawable uses the first state that matches.
            val selector = StateListDrawable()
            selector.addState(intArrayOf(android.R.attr.state_focused), focusBackground)
            selector.addState(StateSet.NOTHING, transparentBackground)
            rootView.background = selector
        }
    }

    inner class LiveViewHolder(
        parent: ViewGroup,
        onScheduleSelected: ((String, String) -> Unit)? = null,
        onScheduleFocused: ((String, String) -> Unit)? = null,
        private val binding: LiveScheduleItemBinding = LiveScheduleItemBinding.inflate(parent.context.getLayoutInflater(), parent, false)
    ) : ScheduleViewHolder(parent, onScheduleSelected, onScheduleFocused, binding) {
        override val rootView: ViewGroup
            get() = binding.root
        override val startsAtView: AppCompatTextView
            get() = binding.textStartsAt
        override val subtitleView: AppCompatTextView
            get() = binding.textSubtitle
        override val titleView: AppCompatTextView
            get() = binding.textTitle
        override val progressBar: ProgressBar
            get() = binding.progressbar

        /**
         * The background for a checked row that is not focused: the paragraph colour at 20% alpha.
         */
        private val checkedBackground: GradientDrawable = DrawableUtils.createGradientDrawable(
            context,
            0,
            corners = context.dpToPx(4),
            color = context.getColorWithAlpha(R.color.pageParagraphForeground, 0.2f)
        )
        private val checkedTextColor = context.getColorCompat(R.color.pageParagraphForeground)
        /**
         * Checked or focused rows use primaryTextColor when focused. Rows that are only checked
         * use the paragraph colour, and all other rows use the heading colour.
         */
        private val textColors: ColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_focused),
                StateSet.NOTHING),
            intArrayOf(primaryTextColor, checkedTextColor, primaryTextColor, headingColor)
        )
        /**
         * Calls super first, so the colours, alpha and background set here replace what the base
         * bind applied.
         */
        override fun bind(position: Int, schedule: ContentItem) {
            super.bind(position, schedule)

            // A program that has ended by the provider's time is drawn at half opacity. All other
            // rows are fully opaque.
            rootView.alpha = if (schedule.hasEnded(networkTimeProvider.get())) 0.5f else 1.0f

            rootView.apply {
                // Checked plus focused comes before checked alone, so focus wins on the selected
                // row.
                val selector = StateListDrawable()
                selector.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused), focusBackground)
                selector.addState(intArrayOf(android.R.attr.state_checked), checkedBackground)
                selector.addState(intArrayOf(android.R.attr.state_focused), focusBackground)
                selector.addState(StateSet.NOTHING, transparentBackground)
                background = selector
            }

            // Use this item's own text colors.
            startsAtView.setTextColor(textColors)
            titleView.setTextColor(textColors)
            subtitleView.setTextColor(textColors)

            // Only show the live indicator if the program is currently on.
            binding.textLive.visibility = if (schedule.isAiringNow()) View.VISIBLE else View.GONE
        }

        /**
         * The live label gets its text colour, indicator tint and translated text once here. bind
         * only toggles its visibility.
         */
        override fun applyStyle() {
            super.applyStyle()

            binding.textLive.apply {
                setTextColor(colorOf(R.color.pageParagraphForeground))
                TextViewCompat.setCompoundDrawableTintList(
                    this, ColorStateList.valueOf(colorOf(R.color.videoPlayerLiveIndicator))
                )
                text = BindingContextHolder.context.translate("player.live")
            }
        }
    }
}
