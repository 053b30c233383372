/*
 * A FrameLayout holding one Toolbar, into which a logo at the start and two centred children, a
 * title and an image, are added. setCenter shows one of the two and hides the other, depending on
 * the item's type. Values go through a binding context's render before they are shown or loaded,
 * and images load through ResourceLoader. applyStyle sets only the background, taken from the nav
 * bar style's background.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import app.ext.navigationBackground
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.config.Style

/**
 * The bar above a page: a toolbar with a text or an image in its middle, and a logo at its start.
 */
class OneNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.FrameLayout(context, attrs) {

    val toolbar = Toolbar(context)
    private val titleView = TextView(context, null, 0, R.style.Headline)
    private val centerImage = ImageView(context)
    private val logoView = ImageView(context)

    init {
        // The toolbar's height comes from the toolbar_height dimension rather than from its
        // content.
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.toolbar_height)))
        toolbar.addView(logoView, Toolbar.LayoutParams(Gravity.START or Gravity.CENTER_VERTICAL))
        // The title and image share the centre gravity and would overlap; setCenter keeps only one
        // of them visible.
        toolbar.addView(titleView, Toolbar.LayoutParams(Gravity.CENTER))
        toolbar.addView(centerImage, Toolbar.LayoutParams(Gravity.CENTER))
    }

    fun applyStyle(style: NavBar.NavBarStyle) {
        background = context.navigationBackground(Style(background = style.background))
    }

    /** TEXT: the value as the title; IMAGE: the image at the value's URL. */
    fun setCenter(item: NavBar.NavBarStyle.Item, bindingContext: BindingContext) {
        val value = bindingContext.render(item.value)
        // Any type other than "IMAGE" is treated as text. For example, "TEXT" or an unknown type
        // puts the rendered value in the title.
        val isImage = item.type == "IMAGE"
        titleView.text = if (isImage) "" else value
        titleView.visibility = if (isImage) GONE else VISIBLE
        centerImage.visibility = if (isImage) VISIBLE else GONE
        if (isImage) with(ResourceLoader) { centerImage.load(value, null, false) }
    }

    /** A screen's own title in the middle. */
    fun bindTitle(owner: LifecycleOwner, title: String) {
        // Wraps the title as a TEXT item, so it takes the same path as a configured centre and is
        // rendered against the holder's shared binding context.
        setCenter(NavBar.NavBarStyle.Item("TEXT", title), BindingContextHolder.bindingContext)
    }

    fun setLogo(item: NavBar.NavBarStyle.Item, bindingContext: BindingContextHolder) {
        // Unlike setCenter, this does not check the item's type: the rendered value is always
        // loaded as an image URL.
        with(ResourceLoader) { logoView.load(bindingContext.render(item.value), null, false) }
    }
}
