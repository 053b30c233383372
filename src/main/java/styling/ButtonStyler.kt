package styling

import android.widget.Button
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.model.components.basic.ButtonComponent

/** Gives the app's own buttons the colours of their design, as the page buttons have. */
object ButtonStyler {
    fun style(button: Button, design: ButtonComponent.Design) {
        val primary = design == ButtonComponent.Design.PRIMARY
        button.setBackgroundColor(button.context.getColor(if (primary) R.color.buttonPrimaryBackground else R.color.menuOpaqueBackground))
        button.setTextColor(button.context.getColor(if (primary) R.color.buttonPrimaryForeground else R.color.textPrimary))
    }
}
