/*
 * Shows a more-list item with a switch that mirrors a boolean preference. The switch tints are set
 * once at construction and the divider is hidden. Each bind loads the stored value, falling back
 * to the item's default or false, and every change writes back to the same key. Tapping anywhere
 * on the row toggles the switch.
 */
package app.more

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.view.isVisible
import app.ext.inflater
import app.user.PreferencesDataStore
import app.view.binding.SwitchItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

class SwitchHolder(
    parent: ViewGroup,
    private val preferencesDataStore: PreferencesDataStore,
    override val binding: SwitchItemBinding = SwitchItemBinding.inflate(parent.context.inflater, parent, false),
) : ActionItemHolder(parent, binding) {

    init {
        // ColorStateList uses the first state set that matches. That is why the focused sets come
        // before the plain enabled ones, and each colour below lines up with the state set at the
        // same index.
        val states = stateColors
        val disabled = colorOfWithAlpha(R.color.pageParagraphForeground, 0.3f)
        val enabledUnchecked = colorOf(R.color.selectionControlsBackground)
        val thumbUnchecked = colorOf(R.color.selectionControlsForeground)
        val thumbChecked = colorOf(R.color.selectionControlsForeground)

        with(binding.switchControl) {
            isVisible = true
            // Only enabled and checked gets selectionControlsBackground; the focused sets and
            // enabled-unchecked all use the 0.3-alpha paragraph colour.
            trackTintList = ColorStateList(
                states,
                intArrayOf(disabled, disabled, disabled, enabledUnchecked)
            )
            // Both thumb colours come from the same resource, so the thumb looks the same in every
            // listed state.
            thumbTintList = ColorStateList(
                states,
                intArrayOf(thumbUnchecked, thumbUnchecked, thumbUnchecked, thumbChecked)
            )
        }

        binding.divider.visibility = View.GONE
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        super.bind(item, bindingContext)
        with(binding.switchControl) {
            // The old listener is removed before isChecked is set. Otherwise, restoring the stored
            // value on a recycled holder would fire the previous item's listener and write that
            // value under the previous item's key.
            setOnCheckedChangeListener(null)
            isChecked = preferencesDataStore.getBoolean(item.key, item.default as? Boolean ?: false)
            setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(item, buttonView, isChecked) }
        }
        itemView.setOnClickListener { view -> onRowClick(view) }
    }

    private fun onSwitchChanged(item: MoreItem, buttonView: CompoundButton?, isChecked: Boolean) {
        preferencesDataStore.putBoolean(item.key, isChecked)
    }

    private fun onRowClick(v: View) {
        // Toggling fires the change listener, so a row tap also saves the new value.
        binding.switchControl.toggle()
    }

    companion object {

        val stateColors = arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        )
    }
}
