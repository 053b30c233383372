/*
 * Binds a preference row as a radio group with one RadioButton per option. A button is checked
 * when its option value matches the value read from preferencesDataStore, and choosing one writes
 * its value back. bind first matches the number of buttons to getOptions, then relabels and
 * rechecks them, so buttons are reused across binds. Subclasses can supply a different option list
 * by overriding getOptions.
 */
package app.more

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.InsetDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.ext.colorOf
import app.ext.colorOfWithAlpha
import app.ext.isDarkTheme
import app.ext.inflater
import app.morelist.MoreItemViewHolder
import app.ui.getStateListDrawable
import app.ui.setBackgroundColorRes
import app.ui.setCornerRadius
import app.user.PreferencesDataStore
import app.view.binding.RadioButtonItemBinding
import app.view.binding.RadioGroupItemBinding
import androidx.core.view.children
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

open class RadioGroupItemHolder(
        parent: ViewGroup,
        val preferencesDataStore: PreferencesDataStore,
        val binding: RadioGroupItemBinding = RadioGroupItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {

    override fun bind(
            item: MoreItem,
            bindingContext: BindingContext,
    ) {
        syncOptionViews(item)
        // titleView is nullable in the binding, so a layout without a title skips this step.
        binding.titleView?.run {
            visibility = if (!item.title.isNullOrBlank()) View.VISIBLE else View.GONE
            text = bindingContext.translate(item.title)
        }
        binding.optionGroup.let {
            // The listener is detached first so that the isChecked updates below do not write back
            // into preferencesDataStore.
            it.setOnCheckedChangeListener(null)
            it.children.toList().filterIsInstance<RadioButton>().forEachIndexed { index, radioButton ->
                val option = getOptions(item)[index]
                // Each button's id is set to its index so that checkedId maps straight to an
                // option; for example, checking the third button stores getOptions(item)[2].value.
                radioButton.id = index
                radioButton.text = bindingContext.translate(option.title)
                radioButton.isChecked = option.value == preferencesDataStore.getValue(item.key, item.default)
            }
            it.setOnCheckedChangeListener { _, checkedId ->
                preferencesDataStore.putValue(item.key, getOptions(item)[checkedId].value)
            }
        }
    }

    fun inflateButton(): RadioButtonItemBinding {
        val result = RadioButtonItemBinding.inflate(LayoutInflater.from(itemView.context), binding.optionGroup, false)
        result.radioButton.run {
            // The InsetDrawable adds 16 pixels of space to the right of the radio glyph, between
            // it and the label.
            buttonDrawable = InsetDrawable(
                    getStateListDrawable(itemView.context, "radio_button"), 0, 0, 16, 0)
            background = context.buildBackground(true)
            buttonTintList = context.getForegroundColorStateList(true)
            setTextColor(context.buildTextColorStateList(true))
            setBackgroundColorRes(R.color.pageParagraphForeground)
            setCornerRadius(context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius))
        }
        return result
    }

    fun syncOptionViews(item: MoreItem) {
        // repeat does nothing for a negative count, so at most one of these loops runs. For
        // example, 5 buttons and 3 options removes the first 2 buttons, while 1 button and 3
        // options adds 2.
        repeat(binding.optionGroup.childCount - getOptions(item).size) {
            binding.optionGroup.removeViewAt(0)
        }

        repeat(getOptions(item).size - binding.optionGroup.childCount) {
            binding.optionGroup.addView(inflateButton().radioButton)
        }
    }

    fun Context.getForegroundColorStateList(isClickable: Boolean, alpha: Float = 0.8F): ColorStateList {
        val colors = intArrayOf(
                colorOf(if (isClickable) R.color.buttonPrimaryForeground else R.color.pageParagraphForeground),
                colorOf(R.color.selectionControlsForeground),
                if (parentView.context.isDarkTheme() && isSelectionEnabled()) {
                    colorOfWithAlpha(R.color.selectionControlsForeground, alpha)
                } else {
                    colorOf(R.color.selectionControlsForeground)
                }
        )
        // ColorStateList uses the first state set that matches. A focused button therefore takes
        // the first colour even when it is checked, and the empty set matches every other case.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
        )
        return ColorStateList(states, colors)
    }

    open fun getOptions(item: MoreItem) = item.options
}
