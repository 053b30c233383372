package image

import android.graphics.Bitmap
import android.graphics.Color
import app.ext.stringToColor

/** The placeholder of an image until it has loaded: a small bitmap in a colour of its own URL's. */
object PlaceholderDecoder {
    fun decode(imageUrl: String, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val color = imageUrl.stringToColor()
            // Halved, so that light text on it stays readable.
            eraseColor(Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2))
        }
}
