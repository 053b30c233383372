/*
 * Keeps URLSpan's link behavior but draws the link without an underline.
 */
package fo

import android.text.TextPaint
import android.text.style.URLSpan

class NoUnderlineUrlSpan(url: String?) : URLSpan(url) {
    override fun updateDrawState(textPaint: TextPaint) {
        // super sets the underline, so clearing it must come after.
        super.updateDrawState(textPaint)
        textPaint.isUnderlineText = false
    }
}
