package app.ext

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import tv.accedo.one.core.databinding.BindingContextHolder

/** The config theme's colour of the resource's name, else the resource's own colour. */
fun Context.color(@ColorRes res: Int): Int =
    (BindingContextHolder.bindingContext.valueAt("colorMap") as? Map<*, *>)?.get(resources.getResourceEntryName(res)) as? Int
        ?: ContextCompat.getColor(this, res)

fun Context.colorOfWithAlpha(@ColorRes res: Int, alpha: Float): Int =
    ColorUtils.setAlphaComponent(color(res), (alpha * 255).toInt())

/** Whether the page background is dark. */
fun Context.isDarkTheme(): Boolean = ColorUtils.calculateLuminance(color(com.hallmarkchannel.awe.R.color.pageBackground)) < 0.5

val Context.inflater: android.view.LayoutInflater get() = android.view.LayoutInflater.from(this)
