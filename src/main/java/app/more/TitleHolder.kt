/*
 * Shows a more-list item as a single line of translated title text.
 */
package app.more

import android.view.ViewGroup
import app.ext.inflater
import app.morelist.MoreItemViewHolder
import app.view.binding.TitleItemBinding
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

internal class TitleHolder(
    parent: ViewGroup,
    private val binding: TitleItemBinding = TitleItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        // Only the title is used; other fields of the item are ignored.
        binding.title.text = bindingContext.translate(item.title)
    }
}
