/*
 * Binds a personalisation row made of a horizontal, layout-frozen list of the current selection
 * shown through MoreAdapter, a trailing arrow and a loading spinner. The row follows
 * PersonalisationViewModel.state through a LiveData observer that is added when the row attaches
 * and removed when it detaches. LOADING marks the item as loading in the callback, while LOADED
 * and SAVED clear that mark. Creating a holder asks the view model to load unless the state is
 * already LOADED or SAVED. bind reads the state directly to decide whether the spinner shows.
 */
package app.more

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.inflater
import app.ext.setTintedImageResource
import app.morelist.MoreItemViewHolder
import app.ui.setBackgroundColorRes
import app.ui.setCornerRadius
import app.view.binding.PersonalisationItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

class PersonalisationItemHolder(
        parent: ViewGroup,
        val preferencesViewModel: PersonalisationViewModel,
        val binding: PersonalisationItemBinding =
                PersonalisationItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {
    /**
     * Both tints are built once per holder with clickable set to true, handed to MoreAdapter, and
     * reused for the arrow and the spinner.
     */
    private val iconTint = parent.context.buildColorStateList(true, 0.8f)
    private val secondaryTint = parent.context.buildColorStateList(true, 0.7f)
    private val adapter = MoreAdapter(iconTint, secondaryTint)

    /** True while observe() delivers the value held already, which bind has shown. */
    private var catchingUp = false

    private val stateObserver = Observer<PersonalisationViewModel.State> {
        if (catchingUp || !binding.root.isAttachedToWindow) return@Observer
        // A row that is being removed or is not yet placed has no position, and indexing
        // callback.items needs a valid one.
        if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@Observer
        // Follow the view model state to show or hide the loading state of this row.
        val item = callback?.items?.get(bindingAdapterPosition) ?: return@Observer
        // Only LOADING, LOADED and SAVED change the row; any other state leaves its loading flag
        // as it is.
        when (it) {
            PersonalisationViewModel.State.LOADED -> {
                // post moves the callback update to a later message on the main thread, outside
                // the LiveData dispatch that is running now.
                parent.post {
                    setItemLoaded(item)
                }
            }
            PersonalisationViewModel.State.LOADING -> {
                parent.post {
                    setItemLoading(item)
                }
            }
            PersonalisationViewModel.State.SAVED -> {
                parent.post {
                    setItemLoaded(item)
                }
            }
            else -> {
            }
        }
    }

    init {
        itemView.setBackgroundColorRes(R.color.pageParagraphForeground)
        itemView.setCornerRadius(itemView.context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius))
        itemView.background = parent.context.buildBackground(true)
        itemView.isClickable = true
        binding.recyclerView.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = null
        // Layout is suppressed from the start, so the inner list ignores layout and scroll
        // requests except during the update in bind.
        binding.recyclerView.suppressLayout(true)
        binding.rightIcon.setTintedImageResource(R.drawable.arrow_right_system, iconTint)

        // Observe the personalisation state only while this row is attached to the window
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                parent.findViewTreeLifecycleOwner()?.let {
                    // Removing first means this row's observer is registered only once, with the
                    // current lifecycle owner. If no owner is found, the row never follows the state.
                    preferencesViewModel.state.removeObserver(stateObserver)
                    // Acting on the held value would notify the row, attach a new holder and loop.
                    catchingUp = true
                    preferencesViewModel.state.observe(it, stateObserver)
                    catchingUp = false
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                preferencesViewModel.state.removeObserver(stateObserver)
            }
        })

        // Every new holder starts a load unless the data is LOADED or SAVED, so a holder created
        // while the state is LOADING or unset calls load() again.
        if (preferencesViewModel.state.value != PersonalisationViewModel.State.LOADED &&
                preferencesViewModel.state.value != PersonalisationViewModel.State.SAVED) {
            preferencesViewModel.load()
        }
    }

    override fun bind(
            item: MoreItem,
            bindingContext: BindingContext,
    ) {
        // The view model state overrides the callback: SAVED always hides the spinner and LOADING
        // always shows it. Only other states, such as LOADED, fall back to callback.isLoading.
        val isLoading = if (preferencesViewModel.state.value == PersonalisationViewModel.State.SAVED) {
            false
        } else if (preferencesViewModel.state.value == PersonalisationViewModel.State.LOADING) {
            true
        } else {
            callback?.isLoading(item) == true
        }
        // Lifting the suppression lets update() lay out the new contents, and suppressing again
        // freezes the list until the next bind.
        binding.recyclerView.suppressLayout(false)
        adapter.update(item, preferencesViewModel.currentSelection())
        binding.recyclerView.suppressLayout(true)
        binding.rightIcon.run {
            // The arrow shows only for an item that has an action and is not loading; while
            // loading, the spinner shows instead.
            visibility = if (item.action != null && !isLoading) View.VISIBLE else View.GONE
            setTintedImageResource(R.drawable.arrow_right_system, iconTint)
        }
        binding.loadingIndicator.run {
            indeterminateTintList = iconTint
            visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        itemView.setOnClickListener {
            if (!isLoading) {
                itemClickListener?.invoke(callback, item)
            }
        }
    }

    private fun setItemLoading(moreItem: MoreItem) {
        callback?.setLoading(moreItem, true)
    }

    private fun setItemLoaded(moreItem: MoreItem) {
        callback?.setLoading(moreItem, false)
    }

}
