/*
 * ImageView helpers for tinting drawables, rounding corners, and opening the MVPD action URL on
 * click. The two tint helpers differ. One applies a fixed color filter to a mutated drawable. The
 * other wraps the loaded drawable and sets a tint list, so the color follows the view's state.
 */
package app.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import logging.AppLogger
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config

fun ImageView.setTintedDrawable(@DrawableRes drawableRes: Int, @ColorInt color: Int) =
    try {
        // Must fetch from resources each time - drawables are state keeping.
        val drawable = AppCompatResources.getDrawable(context, drawableRes)?.mutate()
        drawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        setImageDrawable(drawable)
        drawable
    } catch (e: Resources.NotFoundException) {
        AppLogger.warn("Drawable $drawableRes not found.")
    }

fun ImageView.setTintedImageResource(
    @DrawableRes resId: Int,
    colorStateList: ColorStateList,
) {
    setImageResource(resId)
    drawable?.run {
        val wrappedDrawable = DrawableCompat.wrap(this)
        DrawableCompat.setTintList(wrappedDrawable, colorStateList)
        setImageDrawable(wrappedDrawable)
    }
}

/**
 * The name is looked up among this package's drawable resources each time the function is called.
 */
fun ImageView.setTintedImageByName(drawableName: String, colorStateList: ColorStateList) =
    setTintedImageResource(context.resources.getIdentifier(drawableName, "drawable", context.packageName), colorStateList)

/**
 * dp is truncated to an Int before conversion, so 4.7 dp is treated as 4 dp.
 */
fun ImageView.setCornerRadiusDp(context: Context, dp: Float) =
    setRoundedCorners(ContextUtils.dpToPx(context, dp.toInt()))

fun ImageView.setRoundedCorners(px: Int) {
    val gradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = px.toFloat()
    }
    background = gradientDrawable
    // clipToOutline clips the image to the rounded background's outline. Without it, only the
    // background would show rounded corners.
    clipToOutline = true
}

fun ImageView.setTveOnClickListener(s3Config: S3Config, bindingContext: BindingContext) {
    val mvpdActionUrl = s3Config.getMvpdActionUrl(
        bindingContext.resolve("{{tve.mvpd.id}}"),
    )
    // When no MVPD action URL resolves, no click listener is set, and any existing listener stays
    // in place.
    if (mvpdActionUrl.isNotEmpty()) {
        setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mvpdActionUrl))
                context.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                AppLogger.logThrowable(exception)
            }
        }
    }
}
