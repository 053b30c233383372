/*
 * Binds one row of a list from a MoreItem: a title, a description, an optional icon, a trailing
 * arrow or link glyph, and a loading spinner. Each bind works out clickability and loading again
 * from the item and the callback. It builds tint lists from that clickability and applies them to
 * every part, so a reused row carries nothing over from its last item. Taps reach
 * itemClickListener only if the row was not loading at bind time.
 */
package app.more

import android.view.View
import android.view.ViewGroup
import app.ext.inflater
import app.ext.setTintedImageByName
import app.ext.setTintedImageResource
import app.ext.withIconStyle
import app.morelist.MoreItemViewHolder
import app.ui.setBackgroundColorRes
import app.ui.setCornerRadius
import app.view.binding.ActionItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigateExternalLink
import tv.accedo.one.core.model.config.MoreItem

open class ActionItemHolder(
        parent: ViewGroup,
        open val binding: ActionItemBinding = ActionItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {
    init {
        itemView.setBackgroundColorRes(R.color.pageParagraphForeground)
        itemView.setCornerRadius(itemView.context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius))
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        val isLoading = callback?.isLoading(item) == true
        // A row is clickable if it is a selection list or a checkbox, or if it has an action or
        // sub-items. For example, a checkBox item with no action and no items is clickable, but
        // below it shows no arrow.
        val isClickable = item.type == "selectionList" || item.type == "checkBox" ||
                item.action != null || item.items.isNotEmpty()
        val tintList = parentView.context.buildColorStateList(isClickable, 0.8f)
        val secondaryTintList = parentView.context.buildColorStateList(isClickable, 0.7f)
        // Title
        binding.titleView.run {
            // For authenticate actions item.title is ignored. The label key comes from authState,
            // so a logged-in user gets the logout key, and that key is then translated like any
            // other title.
            text = if (item.action is OneActionAuthenticate) {
                val state = authState
                if (state == AuthState.LOGGED_IN) {
                    "button.logout"
                } else {
                    "button.login"
                }
            } else {
                bindingContext.resolve(item.title)
            }.let { text -> bindingContext.translate(text) }
            visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
            setTextColor(tintList)
        }

        // Text
        binding.descriptionView.run {
            setTextColor(secondaryTintList)
            // The title is resolved and then translated, but the description is translated first
            // and then resolved. A null text becomes an empty string, which hides the view.
            text = bindingContext.resolve(bindingContext.translate(item.text ?: ""))
            visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        // Icon
        binding.iconView.run {
            val iconName = item.icon?.withIconStyle()
            if (iconName != null) {
                visibility = View.VISIBLE
                setTintedImageByName(iconName, tintList)
            } else {
                visibility = View.GONE
            }
        }

        binding.arrowView.run {
            when (item.action) {
                is OneActionNavigateExternalLink -> {
                    visibility = View.VISIBLE
                    setTintedImageResource(R.drawable.link_fill, tintList)
                }

                else -> {
                    // Only rows that lead somewhere get an arrow, so a clickable selection list or
                    // checkbox with no action and no items shows none.
                    if (item.action != null || item.items.isNotEmpty()) {
                        visibility = View.VISIBLE
                        setTintedImageResource(R.drawable.arrow_right_system, tintList)
                    } else {
                        visibility = View.GONE
                    }
                }
            }

        }

        binding.loadingIndicator.run {
            indeterminateTintList = tintList
            visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        itemView.setOnClickListener {
            // isLoading is captured at bind time, so the row ignores taps until it is bound again
            // with loading cleared.
            if (!isLoading) {
                itemClickListener?.invoke(callback, item)
            }
        }

        // Background and clickability are reset on every bind because holders are reused for rows
        // that differ in clickability.
        itemView.background = parentView.context.buildBackground(isClickable)
        itemView.isClickable = isClickable
    }
}
