/*
 * Builds a horizontal top menu bar on a fixed layout holding a logo container, a logo and a gap,
 * turning each MenuItem into a radio button, a tinted image or a ButtonView by display type.
 * Clicks on items with an action go through onClick into setSelectedItemId, which asks the
 * NavigationListener and then moves the check, focus and accessibility announcements, or rolls the
 * check back. selectedItemId is the only selection state, and createMenuView reads it so rebuilt
 * items come back checked.
 */
package tv.accedo.one.app.navigation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.iterator
import com.hallmarkchannel.awe.R
import components.ButtonView
import androidx.appcompat.widget.AppCompatRadioButton
import app.ext.inflate
import app.ext.textStyleResId
import app.layout.ViewFactoryUtils
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.MenuItem.Display.DisplayType
import tv.accedo.one.core.model.config.Style
import app.ext.applyTextStyle
import app.ext.focusBackground
import app.ext.focusTintList
import app.ext.isChild
import app.ext.navigationBackground
import widgets.TintedImageView

class OneTopNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStylesRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStylesRes), NavigationView,
    View.OnClickListener {

    private var listener: NavigationView.NavigationListener? = null
    /**
     * -1 is View.NO_ID, so until an item is selected findViewById(selectedItemId) finds nothing.
     */
    private var selectedItemId = -1
    var style = Style()

    init {
        context.inflate(R.layout.top_navigation_view, this, true)
        orientation = HORIZONTAL
        // The bar can take focus itself, but FOCUS_AFTER_DESCENDANTS lets its children try first;
        // onRequestFocusInDescendants then picks the selected item.
        isFocusable = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    override fun clearItems() {
        val iterator = this.iterator()
        // Removes every child except the three fixed views from the inflated layout, so menu items
        // can be rebuilt while the logo and gap stay.
        val whiteList = setOf(R.id.logo_container, R.id.logo_view, R.id.gap)
        while (iterator.hasNext()) {
            if (!whiteList.contains(iterator.next().id)) {
                iterator.remove()
            }
        }
    }

    /**
     * Restyles children that already exist: every child, including the logo and gap views, gets
     * the focus background. Radio buttons also get text colours and tinted images a tint, while
     * any other view only gets the background.
     */
    override fun applyStyle(menuStyle: Style) {
        style = menuStyle
        background = context.navigationBackground(menuStyle)

        for (v in children) {
            v.background = context.focusBackground(menuStyle.focus)
            when (v) {
                is AppCompatRadioButton -> {
                    v.setTextColor(context.focusTintList(menuStyle.focus))
                }

                is TintedImageView -> {
                    v.imageTintList = context.focusTintList(menuStyle.focus)
                }
            }
        }

        val logoView = findViewById<ImageView>(R.id.logo_view)
        // Loads the app logo only when the logo view has no drawable or one with empty bounds, so
        // restyling does not reload a logo already shown.
        if (logoView != null && (logoView.drawable == null || logoView.drawable.bounds.isEmpty)) {
            with(ResourceLoader) {
                logoView.loadAppImage(ResourceLoader.AppImage.APP_LOGO, false)
            }
        }
    }

    /**
     * Appends at the end, after the gap; an id already found anywhere in this bar's hierarchy is
     * ignored.
     */
    override fun addItem(id: Int, menuItem: MenuItem) {
        if (findViewById<View>(id) == null) {
            val view = createMenuView(id, menuItem)
            addView(view)
        }
    }

    /**
     * Builds a view for one MenuItem by display type, then gives it the id, focus background,
     * layout and padding. Only items with an action are focusable and clickable, and an item whose
     * id is already selected comes out checked.
     */
    fun createMenuView(id: Int, menuItem: MenuItem): View {
        val view = when (menuItem.display.type) {
            DisplayType.TEXT,
            DisplayType.ICON_TEXT -> {
                AppCompatRadioButton(context).apply {
                    applyTextStyle(TextClass.BODY.textStyleResId())
                    text = BindingContextHolder.context.bindString(menuItem.display.title)
                    buttonDrawable =
                        ViewFactoryUtils.loadIconDrawable(context, menuItem.display.icon)
                    setTextColor(context.focusTintList(style.focus))
                    // The background's visibility follows the checked state; the listener reads
                    // background when it fires, so it acts on the drawable set below or by
                    // applyStyle.
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        buttonView.background.setVisible(isChecked, false)
                    }
                }
            }

            DisplayType.ICON -> {
                TintedImageView(context).apply {
                    gravity = Gravity.BOTTOM
                    with(ResourceLoader) {
                        load(
                            BindingContextHolder.context.bindString(menuItem.display.icon),
                            placeholder = null,
                            crossfade = false
                        )
                    }
                    contentDescription = BindingContextHolder.context.bindString(menuItem.display.title)
                    imageTintList = context.focusTintList(style.focus)
                }
            }
            DisplayType.BUTTON -> {
                ButtonView(
                    context,
                    ButtonComponent(
                        id = menuItem.id,
                        title = menuItem.display.title,
                        variant = menuItem.display.buttonVariant,
                        icon = ButtonComponent.ButtonIcon(
                            resName = menuItem.display.icon,
                            position = RelativePosition.START,
                        ),
                        action = menuItem.action,
                        visibility = menuItem.visibility
                    )
                )
            }
        }.apply {
            this.id = id
            isFocusable = menuItem.action != null
            background = context.focusBackground(style.focus)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                this.setMargins(
                    0,
                    0,
                    resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_margin_right),
                    0
                )
            }
            setPadding(
                resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_left),
                resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_top),
                resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_right),
                resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_bottom)
            )
            if (menuItem.action != null) {
                setOnClickListener(this@OneTopNavigationView)
            }
            if (id == selectedItemId) {
                setCheckedState(this)
            }
        }
        return view
    }

    /**
     * Places the new item just before the gap view, so it sits ahead of anything addItem appended.
     */
    override fun insertItem(id: Int, menuItem: MenuItem) {
        if (findViewById<View>(id) == null) {
            val view =
                createMenuView(id, menuItem)
            addView(view, indexOfChild(findViewById(R.id.gap)))
        }
    }

    /**
     * The radio buttons do not sit in a RadioGroup, so only one stays checked because every
     * Checkable child is unchecked before the given view is checked; children that are not
     * Checkable are left as they are.
     */
    private fun setCheckedState(view: View) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? Checkable)?.isChecked = false
        }
        (view as? Checkable)?.isChecked = true
    }

    /**
     * While focus is outside the bar, the bar offers only itself as a focus target. Focus entering
     * from outside therefore lands on the bar, and onRequestFocusInDescendants passes it to the
     * selected item.
     */
    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        if (findFocus() == null) {
            views?.add(this)
        } else {
            super.addFocusables(views, direction, focusableMode)
        }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        return when (direction) {
            // Left and right search only within this bar, so at either end the search returns null
            // and focus does not leave the bar.
            View.FOCUS_LEFT, View.FOCUS_RIGHT ->
                FocusFinder.getInstance().findNextFocus(this, focused, direction)

            View.FOCUS_UP -> focused
            // Down prefers the first ButtonView outside this bar among the parent's focusables,
            // else the first focusable outside this bar. If neither exists, it returns null.
            View.FOCUS_DOWN -> {
                val focusables = (parent as ViewGroup).getFocusables(FOCUS_DOWN)
                val buttonViews = focusables.filterIsInstance<ButtonView>()
                    .filter { child -> !child.isChild(this) }
                if (buttonViews.isNotEmpty()) {
                    buttonViews.first()
                } else
                    focusables
                        .firstOrNull { child -> !child.isChild(this) }
            }
            else -> super.focusSearch(focused, direction)
        }
    }

    override fun onClick(view: View) {
        // Clicks go through setSelectedItemId so the listener can accept or reject the new
        // selection.
        setSelectedItemId(view.id)
    }

    override fun onRequestFocusInDescendants(
        direction: Int, previouslyFocusedRect: Rect?
    ): Boolean {
        // Restores focus to the selected item and announces it to accessibility services. With
        // nothing selected, or when it takes no focus, it falls back to the default search.
        val previousFocusedView = findViewById<View>(selectedItemId)
        return if (previousFocusedView != null && previousFocusedView.requestFocus()) {
            previousFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            previousFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            previousFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            true
        } else
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun setListener(listener: NavigationView.NavigationListener?) {
        this.listener = listener
    }

    override fun getSelectedItemId(): Int {
        return selectedItemId
    }

    /**
     * Ignores ids with no view. For a new id the listener decides: false rolls the check back and
     * keeps the old id, while true or no listener commits it. The current id instead fires
     * onItemReselected and is committed again. For example, with 3 selected, clicking 5 and
     * getting false rechecks item 3, and selectedItemId stays 3.
     */
    override fun setSelectedItemId(id: Int) {
        val view = findViewById<View>(id) ?: return
        // Only set the item ID once we are sure it has been inflated successfully.
        // We do not want to set some random ID that has not yet been inflated.
        if (selectedItemId != id) {
            // With no listener the comparison is null == false, which is false, so the selection
            // goes ahead.
            if (listener?.onItemSelected(id) == false) {
                // if the click was not processed, reverse back to the selected item.
                val previousView = findViewById<View>(selectedItemId)
                // A clicked radio button has already checked itself before onClick runs, so with
                // no previous item it is unchecked again.
                if (previousView != null) {
                    setCheckedState(previousView)
                } else {
                    (view as? Checkable)?.isChecked = false
                }
                return
            }
        } else {
            listener?.onItemReselected(id)
        }
        selectedItemId = id
        setCheckedState(view)
        view.requestFocus()
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }
}
