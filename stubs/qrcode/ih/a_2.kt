/*
 * Stand-in for the QR code library's code class (its Android build is not served), under the
 * name the app calls: a_2(data).i(size).e() gives the code as an Android Bitmap. The encoding is
 * done by zxing core.
 */
package ih

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

class a_2(private val data: String) {

    /** Renders the code into a square of [size] pixels. */
    fun i(size: Int) = Rendering(QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size))

    class Rendering(private val matrix: BitMatrix) {

        /** The platform's image: a mutable Bitmap, black modules on white. */
        fun e(): Any {
            val pixels = IntArray(matrix.width * matrix.height) { index ->
                if (matrix.get(index % matrix.width, index / matrix.width)) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
            }
        }
    }
}
