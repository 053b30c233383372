/*
 * Turns a bitmap into two colors in place, and builds a bitmap for a string through the a_2 chain,
 * colored with the page heading and page background colors.
 */
package fo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.hallmarkchannel.awe.R
import app.ext.color
import app.ext.dpToPx
import ih.a_2

// Black pixels take the background color, all other pixels the foreground color.
fun Bitmap.recolorBitmap(foreground: Int, background: Int) =
    apply {
        // Reads every pixel into one array of width times height; a 150x150 bitmap gives 22,500
        // entries.
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        pixels.forEachIndexed { index, pixel ->
            pixels[index] = if (pixel == Color.BLACK) background else foreground
        }
        setPixels(pixels, 0, width, 0, 0, width, height)
    }

/**
 * Null or blank data gives null, and so does a result that is not a Bitmap.
 */
fun Context.loadQrBitmap(data: String?, size: Int = dpToPx(150)) =
    data?.takeIf { it.isNotBlank() }?.let { qrData ->
        a_2(qrData)
            .i(size)
            .e() as? Bitmap
    }?.recolorBitmap(
        color(R.color.pageHeadingForeground),
        color(R.color.pageBackground)
    )
