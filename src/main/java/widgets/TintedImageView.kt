package widgets

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView

/** An image tinted by its imageTintList, placed in its bounds by gravity (top, centre or bottom). */
class TintedImageView(context: Context) : AppCompatImageView(context) {
    var gravity: Int = Gravity.CENTER
        set(value) {
            field = value
            scaleType = when (value and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> ScaleType.FIT_START
                Gravity.BOTTOM -> ScaleType.FIT_END
                else -> ScaleType.FIT_CENTER
            }
        }
}
