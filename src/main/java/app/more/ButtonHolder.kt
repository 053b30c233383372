/*
 * Shows a more-list item as a button styled once as a secondary button. bind picks the label:
 * authentication actions show the logout or login text depending on authState, and other actions
 * show their resolved, translated title. A click passes callback and the item to itemClickListener
 * when one is set.
 */
package app.more

import android.view.View
import android.view.ViewGroup
import app.ext.inflater
import app.morelist.MoreItemViewHolder
import styling.ButtonStyler
import app.view.binding.ButtonItemBinding
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.MoreItem

class ButtonHolder(
    parent: ViewGroup,
    private val binding: ButtonItemBinding = ButtonItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {

    init {
        ButtonStyler.style(binding.button, ButtonComponent.Design.SECONDARY)
    }

    /**
     * Both branches translate, but only the non-authentication branch resolves item.title first.
     * The click listener is set again on every bind so a recycled holder reports its current item.
     */
    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.button.text = when (item.action) {
            is OneActionAuthenticate -> bindingContext.translate(if (authState == AuthState.LOGGED_IN) "button.logout" else "button.login")
            else -> bindingContext.translate(bindingContext.resolve(item.title))
        }
        binding.button.setOnClickListener { view -> onButtonClick(item, view) }
    }

    private fun onButtonClick(item: MoreItem, view: View) {
        itemClickListener?.invoke(callback, item)
    }
}
