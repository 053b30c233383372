/*
 * Colours a button by its design from the theme's colour resources. PRIMARY takes the primary
 * background and foreground colours, and every other design takes the secondary ones.
 */
package styling

import android.widget.Button
import app.ext.color
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.model.components.basic.ButtonComponent

/** Gives a button the theme's colours of its design. */
object ButtonStyler {
    fun style(button: Button, design: ButtonComponent.Design) {
        val primary = design == ButtonComponent.Design.PRIMARY
        button.setBackgroundColor(button.context.color(if (primary) R.color.buttonPrimaryBackground else R.color.buttonSecondaryBackground))
        button.setTextColor(button.context.color(if (primary) R.color.buttonPrimaryForeground else R.color.buttonSecondaryForeground))
    }
}
