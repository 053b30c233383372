/*
 * Contract for a menu bar that is filled with MenuItems under integer ids, tracks one selected id
 * and reports selection and reselection to a single listener.
 */
package tv.accedo.one.app.navigation.views

import android.content.Context
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.Style

/**
 * Navigation bar that shows menu items.
 */
interface NavigationView {
    fun getContext(): Context
    fun getSelectedItemId(): Int

    fun clearItems()
    /**
     * Does nothing unless an implementation overrides it.
     */
    fun applyStyle(menuStyle: Style){}
    fun addItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem)
    fun insertItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem)
    fun setListener(listener: NavigationListener?)
    fun setSelectedItemId(id: Int)

    interface NavigationListener {
        /**
         * @return false to keep the current selection
         */
        fun onItemSelected(id: Int): Boolean
        fun onItemReselected(id: Int)
    }
}
