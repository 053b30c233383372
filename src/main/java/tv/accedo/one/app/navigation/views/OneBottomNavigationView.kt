/*
 * Adapts the Material bottom navigation bar to NavigationView. It registers itself as the bar's
 * selection and reselection listener and forwards each item id to the NavigationListener set
 * through setListener. Text and icons share one two-state colour list built at construction. Items
 * enter through insertItem, which binds the title and loads the icon.
 */
package tv.accedo.one.app.navigation.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Menu
import androidx.core.view.children
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.hallmarkchannel.awe.R
import androidx.transition.TransitionManager
import app.ext.colorWithAlpha
import app.ext.drawableColor
import app.ext.isBrightBackground
import app.layout.ViewFactoryUtils
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.Style

@SuppressLint("RestrictedApi")
class OneBottomNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr), NavigationView,
    NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    private var listener: NavigationView.NavigationListener? = null

    init {
        setOnItemSelectedListener(this)
        setOnItemReselectedListener(this)
        labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        // Unchecked items use menuForeground at 70% alpha on bright backgrounds and 60% otherwise;
        // checked items use menuForeground at 30% on bright backgrounds, otherwise
        // menuHighlightBackground.
        val alternate =
            colorWithAlpha(this, R.color.menuForeground, if (context.isBrightBackground()) 0.7f else 0.6f)
        val colors = intArrayOf(
            alternate,
            if (context.isBrightBackground()) colorWithAlpha(this, R.color.menuForeground, 0.3f)
            else drawableColor(this, R.color.menuHighlightBackground),
        )

        // Each state row takes the colour at the same index, so the enabled-and-unchecked row gets
        // the first colour and the enabled-and-checked row the second.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        )
        itemTextColor = ColorStateList(states, colors)
        itemIconTintList = ColorStateList(states, colors)

        setBackgroundColor(drawableColor(this, R.color.menuOpaqueBackground))
    }

    override fun clearItems() {
        menu.clear()
    }

    override fun applyStyle(menuStyle: Style) {
        super.applyStyle(menuStyle)
    }

    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean {
        // Without a listener the result is true, so the bar shows the new selection; a listener
        // returning false keeps the old one.
        return listener?.onItemSelected(item.itemId) ?: true
    }

    override fun onNavigationItemReselected(item: android.view.MenuItem) {
        listener?.onItemReselected(item.itemId)
    }

    override fun addItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem) {
    }

    @SuppressLint("RestrictedApi")
    override fun insertItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem) {
        // Skips ids already in the menu and stops once the menu holds maxItemCount items, so extra
        // items are dropped without error.
        if (menu.findItem(id) == null && menu.size() < maxItemCount) {
            val title = BindingContextHolder.context.bindString(menuItem.display.title)
            val item = menu.add(Menu.NONE, id, Menu.NONE, title)
            menuView?.let { TransitionManager.beginDelayedTransition(it) }
            item.icon = ViewFactoryUtils.loadIconDrawable(context, menuItem.display.icon)
        }
    }

    override fun setListener(listener: NavigationView.NavigationListener?) {
        this.listener = listener
    }

    /**
     * Null when the first child is not a BottomNavigationMenuView, in which case insertItem runs
     * no transition.
     */
    private val menuView: BottomNavigationMenuView?
        get() = children.firstOrNull() as? BottomNavigationMenuView
}
