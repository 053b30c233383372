package app.ext

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.Theme

/** The theme that the config has put into the binding context. */
object ThemeUtils {
    fun themeFor(bindingContext: BindingContext): Theme = bindingContext.valueAt("theme") as? Theme ?: Theme()
}
