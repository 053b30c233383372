/*
 * Shows a list of dates as focusable text rows, one per date, and keeps track of which row is
 * selected. The caller supplies the dates with setDates and a callback with setOnDateSelected.
 * When a row is clicked, the selection moves to it, the old and new rows are redrawn, and the
 * callback receives the clicked row's index into the dates list.
 */
package app.epg.schedule

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPx
import app.ext.getColorCompat
import app.layout.DrawableUtils
import com.hallmarkchannel.awe.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The TV guide's days, one row each; choosing one tells its index. */
class DatePickerAdapter(private val context: Context) : RecyclerView.Adapter<DatePickerAdapter.DateViewHolder>() {
    /**
     * Uses the device locale, so in English a date shows as, for example, "Mon 3 Jun".
     */
    private val format = SimpleDateFormat("EEE d MMM", Locale.getDefault())
    private var dates: List<Date> = emptyList()
    /**
     * Starts at 0, so the first row shows as selected before any click. setDates leaves it
     * unchanged.
     */
    private var selectedIndex = 0
    private var onDateSelected: (Int) -> Unit = {}

    fun setDates(dates: List<Date>) {
        this.dates = dates
        notifyDataSetChanged()
    }

    fun setOnDateSelected(listener: (Int) -> Unit) {
        onDateSelected = listener
    }

    override fun getItemCount() = dates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DateViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        context.dpToPx(12).let { setPadding(it, it, it, it) }
        isFocusable = true
        setTextColor(context.getColorCompat(R.color.pageHeadingForeground))
        // Focused and selected rows share one highlight. The empty NOTHING state matches every
        // row, so it is added last and only applies when neither of the states above it matches.
        background = StateListDrawable().apply {
            val highlight = DrawableUtils.createGradientDrawable(context, 0, context.dpToPx(4), context.getColorCompat(R.color.buttonPrimaryBackground))
            addState(intArrayOf(android.R.attr.state_focused), highlight)
            addState(intArrayOf(android.R.attr.state_selected), highlight)
            addState(StateSet.NOTHING, DrawableUtils.createGradientDrawable(context, 0, 0, Color.TRANSPARENT))
        }
    })

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        holder.view.text = format.format(dates[position])
        holder.view.isSelected = position == selectedIndex
        holder.view.setOnClickListener {
            val previous = selectedIndex
            // Reads the row's position when the click happens rather than the position captured at
            // bind time, which may be out of date after the list changes.
            selectedIndex = holder.bindingAdapterPosition
            // Redraws both the previous and the new row so that only one of them shows as
            // selected.
            notifyItemChanged(previous)
            notifyItemChanged(selectedIndex)
            onDateSelected(selectedIndex)
        }
    }

    class DateViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
