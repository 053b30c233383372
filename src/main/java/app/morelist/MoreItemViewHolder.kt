/*
 * The base holder for rows of a More list. A subclass binds an item, and the public fields let the
 * holder's owner supply the callback, the auth state and the click listener. The helpers build
 * colour state lists and backgrounds from the app's colour resources. Focused and pressed rows use
 * the highlight, while other rows use a faint paragraph colour, with text faded to half alpha when
 * the row is not clickable.
 */
package app.morelist

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import app.ext.color
import app.ext.colorOfWithAlpha
import com.hallmarkchannel.awe.R
import common.MoreItemsCallback
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.config.MoreItem

/** A row of a More list: binds its item and hands clicks on to the list's listener. */
abstract class MoreItemViewHolder(val parentView: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These fields are set from outside the holder. The click listener receives the callback
     * together with the clicked item.
     */
    var callback: MoreItemsCallback? = null
    var authState: AuthState = AuthState.LOGGED_OUT
    var itemClickListener: ((MoreItemsCallback?, MoreItem) -> Unit)? = null

    abstract fun bind(item: MoreItem, bindingContext: BindingContext)

    /**
     * Whether the row can be selected follows the item view's enabled state.
     */
    fun isSelectionEnabled() = itemView.isEnabled

    fun colorOf(@ColorRes res: Int) = itemView.context.color(res)

    fun colorOfWithAlpha(@ColorRes res: Int, alpha: Float) = itemView.context.colorOfWithAlpha(res, alpha)

    /** Focused or pressed: the highlight's foreground; else the paragraph colour, faded when not clickable. */
    fun Context.buildColorStateList(isClickable: Boolean, alpha: Float): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_pressed), intArrayOf()),
        intArrayOf(
            color(R.color.buttonPrimaryForeground),
            color(R.color.buttonPrimaryForeground),
            if (isClickable) colorOfWithAlpha(R.color.pageParagraphForeground, alpha) else colorOfWithAlpha(R.color.pageParagraphForeground, alpha / 2),
        ),
    )

    /**
     * Text of clickable rows is fully opaque, and text of other rows is drawn at half alpha (1 / 2
     * = 0.5).
     */
    fun Context.buildTextColorStateList(isClickable: Boolean): ColorStateList = buildColorStateList(isClickable, 1f)

    /** The highlight when focused or pressed (clickable rows only), else the row's card colour. */
    fun Context.buildBackground(isClickable: Boolean): Drawable = StateListDrawable().apply {
        // Rows that are not clickable get no focused or pressed states, so they always show the
        // card colour.
        if (isClickable) {
            addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(color(R.color.menuHighlightBackground)))
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(color(R.color.menuHighlightBackground)))
        }
        // The empty state set matches every state. It must be added last, because the first
        // matching entry is the one drawn.
        addState(intArrayOf(), ColorDrawable(colorOfWithAlpha(R.color.pageParagraphForeground, 0.08f)))
    }
}
