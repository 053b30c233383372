/*
 * Colours a TextView as a button. SECONDARY tints the background with the menu's opaque
 * background, any other design with the primary button colour, and the text always takes
 * textPrimary.
 */
package styling

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.model.components.basic.ButtonComponent

/** Colours the button as its design asks; disabled, it is dimmed. */
fun TextView.style(design: ButtonComponent.Design) {
    val color = context.getColor(if (design == ButtonComponent.Design.SECONDARY) R.color.menuOpaqueBackground else R.color.buttonPrimaryBackground)
    // States are matched in order. The first entry (not enabled) gives the disabled colour, and
    // the empty set matches every other state.
    ViewCompat.setBackgroundTintList(
        this,
        ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(context.getColor(R.color.buttonDisabledBackground), color)),
    )
    setTextColor(context.getColor(R.color.textPrimary))
}
