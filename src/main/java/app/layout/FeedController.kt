package app.layout

import android.view.View
import app.ui.ViewUtils
import logging.AppLogger
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.OneComponent

/**
 * Keeps a feed view's binding context, and shows the view's container again when its feed has
 * loaded (a failed or empty feed hides it).
 */
class FeedController(private val view: View, private val component: OneComponent) {
    var bindingContext: BindingContext = BindingContext()
        private set

    fun bind(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
    }

    fun bindContainer(bindingContext: BindingContext) = bind(bindingContext)

    fun unbind() {
        bindingContext = BindingContext()
    }

    fun onFeedUpdated() {
        AppLogger.debug("The feed of ${component.id} has loaded.")
        ViewUtils.findContainerView(view)?.visibility = View.VISIBLE
    }
}
