package app.ext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.OneMenu
import tv.accedo.one.core.model.config.Style

/** The menus of a device kind; tablets use the mobile ones when they have none of their own. */
fun OneMenu.menuListFor(device: String): List<OneMenu.Menu> =
    menus[device] ?: menus[DEVICE_MOBILE].takeIf { device == DEVICE_TABLET } ?: emptyList()

fun List<OneMenu.Menu>.mainMenuOf() = firstOrNull { it.type == "main" }

fun List<OneMenu.Menu>.secondaryMenuOf() = firstOrNull { it.type == "secondary" }

/** The item of this device's menus that opens the page. */
fun resolveMenuItem(menu: OneMenu, context: Context, pageId: String): MenuItem? =
    menu.menuListFor(currentDevice(context)).flatMap { it.items }.firstOrNull {
        (it.action as? OneActionNavigatePage)?.parameters?.pageId == pageId ||
            (it.action as? OneActionNavigateInternal)?.parameters?.destination == pageId
    }

fun TextView.applyTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/** A menu item's background in the focus style ("BOX"): the highlight while checked, focused or pressed. */
fun Context.focusBackground(focus: String): Drawable = StateListDrawable().apply {
    val highlight = ColorDrawable(ContextCompat.getColor(this@focusBackground, R.color.menuHighlightBackground))
    for (state in listOf(android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_pressed)) {
        addState(intArrayOf(state), highlight)
    }
    addState(intArrayOf(), ColorDrawable(0))
}

/** A menu item's text and icon colours in the focus style: dimmed while neither checked nor focused. */
fun Context.focusTintList(focus: String): ColorStateList {
    val foreground = ContextCompat.getColor(this, R.color.menuForeground)
    return ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_focused), intArrayOf()),
        intArrayOf(foreground, foreground, androidx.core.graphics.ColorUtils.setAlphaComponent(foreground, 0x99)),
    )
}

/** The bar's background by style: OPAQUE a solid colour, GRADIENT fading downwards, else none. */
fun Context.navigationBackground(style: Style): Drawable? {
    val color = ContextCompat.getColor(this, R.color.menuOpaqueBackground)
    return when (style.background) {
        "OPAQUE" -> ColorDrawable(color)
        "GRADIENT" -> GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(color, 0))
        else -> null
    }
}

/** True when this view lies inside parent. */
fun View.isChild(parent: View): Boolean =
    generateSequence(this.parent) { it.parent }.any { it === parent }
