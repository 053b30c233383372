package app.layout

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import androidx.annotation.ColorInt

/** Plain shapes that the app draws its rows and bars with. */
object DrawableUtils {

    /** A rounded rectangle of the colour, with a stroke of strokeWidth pixels in strokeColor. */
    fun createGradientDrawable(
        context: Context,
        strokeWidth: Int,
        corners: Int,
        @ColorInt color: Int,
        @ColorInt strokeColor: Int = color,
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = corners.toFloat()
        setColor(color)
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }

    fun createBackground(context: Context, strokeWidth: Int, corners: Int, @ColorInt color: Int): Drawable =
        createGradientDrawable(context, strokeWidth, corners, color)

    /** A progress bar's drawable: the track in progressColor, the progress in roundedProgressColor. */
    fun createProgressDrawable(@ColorInt progressColor: Int, @ColorInt roundedProgressColor: Int, height: Float): Drawable {
        fun bar(@ColorInt color: Int) = GradientDrawable().apply {
            setColor(color)
            cornerRadius = height / 2
            setSize(0, height.toInt())
        }
        return LayerDrawable(arrayOf(bar(progressColor), ClipDrawable(bar(roundedProgressColor), Gravity.START, ClipDrawable.HORIZONTAL))).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }
    }
}
