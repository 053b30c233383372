package tv.accedo.one.core.databinding

import analytics.EventDefaults

/** The values that every tracked event is bound with. */
object BindingContextDefaults {
    val default: BindingContext
        get() = BindingContext(EventDefaults.values())
}
