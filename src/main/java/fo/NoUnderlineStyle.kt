/*
 * Turns off underlining in the paint it draws with; UpdateAppearance means only a redraw is
 * needed.
 */
package fo

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

class NoUnderlineStyle : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = false
    }
}
