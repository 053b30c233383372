/*
 * Extension helpers that style views: a background colour from a resource, rounded corners with
 * clipping, a text appearance, and a checked/unchecked icon drawable built from two named icons.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import app.ext.color
import app.layout.ViewFactoryUtils

fun View.setBackgroundColorRes(@ColorRes res: Int) = setBackgroundColor(context.color(res))

/** Rounds the view's outline and clips its content to it. */
fun View.setCornerRadius(radius: Int) {
    // An existing GradientDrawable background is reused, so its colour is kept. Any other
    // background, or none, is replaced by a new plain GradientDrawable.
    background = (background as? GradientDrawable ?: GradientDrawable()).apply { cornerRadius = radius.toFloat() }
    clipToOutline = true
}

fun TextView.setTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/** The drawables "[name]_on" (checked) and "[name]_off" as one drawable of those states. */
fun getStateListDrawable(context: Context, name: String): Drawable = StateListDrawable().apply {
    // A state list uses the first entry that matches, so the checked state must come before the
    // empty catch-all state.
    addState(intArrayOf(android.R.attr.state_checked), ViewFactoryUtils.loadIconDrawable(context, "${name}_on"))
    addState(intArrayOf(), ViewFactoryUtils.loadIconDrawable(context, "${name}_off"))
}
