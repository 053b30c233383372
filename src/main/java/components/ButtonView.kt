/*
 * Builds a MaterialButton from a ButtonComponent once, at construction: it binds the title through
 * the shared binding context, loads the icon by its resource name and picks the background colour
 * from the variant.
 */
package components

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import app.layout.ViewFactoryUtils
import com.google.android.material.button.MaterialButton
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.basic.ButtonComponent

/** A button component: its title with its icon beside it, in its variant's colours. */
@SuppressLint("ViewConstructor")
class ButtonView(context: Context, val component: ButtonComponent) : MaterialButton(context) {
    init {
        text = BindingContextHolder.context.bindString(component.title)
        icon = ViewFactoryUtils.loadIconDrawable(context, component.icon.resName)
        // Only END puts the icon after the text; any other position, START included, puts it
        // before.
        iconGravity = if (component.icon.position == RelativePosition.END) ICON_GRAVITY_TEXT_END else ICON_GRAVITY_TEXT_START
        gravity = Gravity.CENTER
        // Any variant but "secondary", an empty one included, gets the primary colour.
        setBackgroundColor(
            context.getColor(if (component.variant == "secondary") R.color.menuOpaqueBackground else R.color.buttonPrimaryBackground),
        )
    }
}
