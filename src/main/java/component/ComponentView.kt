package component

import config.ConfigHolder
import tv.accedo.one.core.databinding.BindingContext

/** A view of a page component that binds values and takes the app's colours. */
interface ComponentView {
    fun applyBindingContext()

    suspend fun setBindingContext(bindingContext: BindingContext)

    fun setConfigHolder(configHolder: ConfigHolder)
}
