package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object BitmapUtils {
    /** The drawable drawn into a bitmap of that size; a bitmap drawable's own bitmap as it is. */
    fun toBitmap(drawable: Drawable, width: Int, height: Int): Bitmap {
        (drawable as? BitmapDrawable)?.bitmap?.let { return it }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
