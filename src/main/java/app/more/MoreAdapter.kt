/*
 * Turns a nullable list of personalisation items into rows. A null list gives a blank placeholder,
 * an empty list gives an empty-state message, one item gives a labelled logo, and two or more give
 * plain logos. update swaps in the list and the MoreItem that supplies the empty-state icon, then
 * redraws. While attached, BadgeDecoration hides logos that are not fully shown and badges the
 * last shown one.
 */
package app.more

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ext.inflater
import app.ext.setTintedImageByName
import app.ext.withIconStyle
import app.view.binding.PersonalisationEmptyItemBinding
import app.view.binding.PersonalisationItemsItemBinding
import app.view.binding.PersonalisationSingleItemBinding
import androidx.core.view.children
import androidx.viewbinding.ViewBinding as BindingHolder
import kotlin.math.max
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.config.MoreItem
import tv.accedo.one.core.model.personalisation.MultiSelectItem
import ui.clampMax

internal class MoreAdapter(
    val primaryColorSelector: ColorStateList,
    val secondaryColorSelector: ColorStateList,
) : RecyclerView.Adapter<MoreAdapter.MultiSelectHolder>() {

    /**
     * Holds a default MoreItem until the first update call.
     */
    private var moreItem: MoreItem = MoreItem()
    /**
     * Null means not loaded yet, which maps to the placeholder row; an empty list means loaded
     * with nothing to show.
     */
    private var items: List<MultiSelectItem>? = null
    private val decoration = BadgeDecoration()

    /**
     * Never below one, so a null or empty list still yields a single placeholder or empty-state
     * row; e.g. null gives 1, 0 items give 1, 5 items give 5.
     */
    override fun getItemCount() = max(items?.size ?: 0, 1)

    override fun getItemViewType(position: Int): Int {
        // The type depends only on the list size, not on position, so every row of one list uses
        // the same holder type.
        return when (val items = items) {
            null -> TYPE_NOT_LOADED
            else -> when {
                items.isEmpty() -> TYPE_FAVORITES_EMPTY
                items.size == 1 -> TYPE_FAVORITES_LABEL
                else -> TYPE_FAVORITES_LOGO
            }
        }
    }

    override fun onBindViewHolder(holder: MultiSelectHolder, position: Int) {
        // The placeholder and empty-state rows sit at position 0 of a null or empty list, so
        // getOrNull falls back to a default MultiSelectItem for them.
        val item = items?.getOrNull(position) ?: MultiSelectItem()
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectHolder {
        return when (viewType) {
            TYPE_NOT_LOADED -> PlaceholderHolder(parent)
            TYPE_FAVORITES_LOGO -> LogoHolder(parent)
            TYPE_FAVORITES_LABEL -> LabelHolder(parent)
            TYPE_FAVORITES_EMPTY -> EmptyFavoritesHolder(parent)
            else -> LogoHolder(parent)
        }
    }

    /**
     * The decoration is added on attach and removed on detach, so it only draws on the
     * RecyclerView this adapter is attached to.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(decoration)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeItemDecoration(decoration)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * moreItem is read by EmptyFavoritesHolder for its icon, so both values are replaced together
     * before notifyDataSetChanged().
     */
    fun update(moreItem: MoreItem, items: List<MultiSelectItem>?) {
        this.moreItem = moreItem
        this.items = items
        notifyDataSetChanged()
    }

    abstract inner class MultiSelectHolder(parent: ViewGroup, binding: BindingHolder) : RecyclerView.ViewHolder(binding.root) {

        abstract fun bind(item: MultiSelectItem)
    }

    internal inner class EmptyFavoritesHolder(
        parent: ViewGroup,
        private val binding: PersonalisationEmptyItemBinding = PersonalisationEmptyItemBinding.inflate(parent.context.inflater, parent, false),
    ) : MultiSelectHolder(parent, binding) {

        override fun bind(item: MultiSelectItem) {
            // Uses the current MoreItem's icon with the icon style, or the styled empty_favorites
            // icon when it has none, tinted with the primary selector.
            binding.icon.setTintedImageByName(moreItem.icon?.withIconStyle() ?: "empty_favorites".withIconStyle(), primaryColorSelector)
            // Text comes from the global BindingContextHolder context because bind receives no
            // BindingContext.
            binding.textTitle.text = BindingContextHolder.context.translate("settings.account.preferences.empty.title")
            binding.textTitle.setTextColor(primaryColorSelector)
            binding.textDescription.text = BindingContextHolder.context.translate("settings.account.preferences.empty.description")
            binding.textDescription.setTextColor(secondaryColorSelector)
        }
    }

    internal inner class LogoHolder(
        parent: ViewGroup,
        private val binding: PersonalisationItemsItemBinding = PersonalisationItemsItemBinding.inflate(parent.context.inflater, parent, false),
    ) : MultiSelectHolder(parent, binding) {

        override fun bind(item: MultiSelectItem) {
            // The badge is not set here; BadgeDecoration sets or clears it on each draw after
            // binding.
            with(ResourceLoader) {
                binding.imageLogo.load(item.imageUrl, null, false)
            }
            binding.textPlus.setTextColor(primaryColorSelector)
        }

        fun clearBadge() {
            // Restores a plain logo; this is needed because recycled holders may still carry an
            // earlier badge.
            binding.imageLogo.alpha = 1f
            binding.textPlus.isInvisible = true
            binding.textPlus.text = ""
        }

        fun showOverflowCount(hiddenCount: Int) {
            // The caller passes the count of fully visible logos, so this is the count of items
            // left over, capped at 99; e.g. 12 items with 4 shown gives +8, and 150 items with 4
            // shown gives +99.
            val extraCount = (itemCount - hiddenCount).clampMax(99)
            if (extraCount > 0) {
                binding.imageLogo.alpha = 0.2f
                binding.textPlus.text = "+$extraCount"
                binding.textPlus.isVisible = true
            } else {
                clearBadge()
            }
        }
    }

    /**
     * Wraps a bare View as the binding root, so the not-loaded row shows nothing.
     */
    internal inner class PlaceholderHolder(parent: ViewGroup) : MultiSelectHolder(parent, BindingHolder { View(parent.context) }) {

        override fun bind(item: MultiSelectItem) {
        }
    }

    /**
     * Used only when the list holds exactly one item, so the logo appears with its label.
     */
    internal inner class LabelHolder(
        parent: ViewGroup,
        private val binding: PersonalisationSingleItemBinding = PersonalisationSingleItemBinding.inflate(parent.context.inflater, parent, false),
    ) : MultiSelectHolder(parent, binding) {

        override fun bind(item: MultiSelectItem) {
            with(ResourceLoader) {
                binding.imageLogo.load(item.imageUrl, null, false)
            }
            binding.textTitle.text = item.label
            binding.textTitle.setTextColor(primaryColorSelector)
        }
    }

    /**
     * Hides logos that are not fully visible and shows the number of remaining items on the last visible one.
     */
    internal inner class BadgeDecoration : RecyclerView.ItemDecoration() {

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            var clippedCount = 0
            var lastLogoView: RecyclerView.ViewHolder? = null

            // Walks only the currently attached child views, in child order, so the last match is
            // the last fully visible logo.
            parent.children.forEach { view ->
                val holder = parent.getChildViewHolder(view)
                when (holder) {
                    is LogoHolder -> {
                        // Only completely shown logos stay visible and are counted; a logo cut off
                        // at the edge is hidden rather than drawn clipped.
                        if (parent.layoutManager?.isViewPartiallyVisible(view, true, false) == true) {
                            holder.clearBadge()
                            clippedCount++
                            lastLogoView = holder
                            view.isVisible = true
                        } else {
                            view.isGone = true
                        }
                    }
                }
            }

            // If no logo is fully visible, no badge is set.
            lastLogoView?.let { it as? LogoHolder }?.showOverflowCount(clippedCount)
        }
    }

    companion object {

        private const val TYPE_NOT_LOADED = -1
        private const val TYPE_FAVORITES_EMPTY = 0
        private const val TYPE_FAVORITES_LABEL = 1
        private const val TYPE_FAVORITES_LOGO = 2
    }
}
