package app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.hallmarkchannel.awe.R

/** The look of tab bars such as the seasons of a series. */
object TabStyles {

    fun background(context: Context): Drawable = ColorDrawable(ContextCompat.getColor(context, R.color.pageBackground))

    /** Full colour while selected or focused, dimmed otherwise. */
    fun textColor(context: Context): ColorStateList {
        val color = ContextCompat.getColor(context, R.color.menuForeground)
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_focused), intArrayOf()),
            intArrayOf(color, color, ColorUtils.setAlphaComponent(color, 0x99)),
        )
    }

    /**
     * A tab's background in the style ("LINE": a line under the text while selected), inset by the
     * text's padding.
     */
    fun lineBackground(context: Context, style: String, padding: Rect): Drawable {
        val line = ContextCompat.getColor(context, R.color.buttonPrimaryBackground)
        val selected = if (style == "LINE") {
            LayerDrawable(arrayOf(ColorDrawable(line))).apply {
                setLayerInset(0, padding.left, 0, padding.right, 0)
                setLayerGravity(0, android.view.Gravity.BOTTOM)
                setLayerHeight(0, context.resources.getDimensionPixelSize(R.dimen.tab_line_height))
            }
        } else {
            InsetDrawable(ColorDrawable(line), padding.left, padding.top, padding.right, padding.bottom)
        }
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selected)
            addState(intArrayOf(), ColorDrawable(0))
        }
    }
}
