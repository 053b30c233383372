/*
 * Views for the basic page components (containers, stacks, texts, images and feed items), each a
 * BindableView so that a page can push one binding context down its view tree. Binding runs
 * top-down. A ContainerView adds a "container" entry before binding its children, while stacks and
 * items pass the context on unchanged. Text and image views render their templates from the
 * context they receive. An ItemView also keeps the context it was last bound with, so its click
 * action can be bound to that item's values later.
 */
package app.factory

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ext.applyTextStyle
import app.ext.getPlaceholderDrawable
import app.ext.textStyleResId
import app.layout.ViewFactoryUtils
import app.layout.ViewFactoryUtils.getScreenSizeEnum
import app.binding.bindingContextOf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import focus.FocusableItem
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.closestValue
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.StackComponent

/** Binds the bindable views among the children of a view group. */
internal suspend fun ViewGroup.bindChildren(bindingContext: BindingContext) {
    // Only direct children are visited. A bindable view under a plain, non-bindable group is not
    // reached by this call; bindable groups reach deeper views through their own bind.
    for (index in 0 until childCount) {
        (getChildAt(index) as? ViewFactory.BindableView)?.bind(bindingContext)
    }
}

/**
 * Replaces any earlier layout params with flex params built from the component's relative sizes,
 * margins and weight. The constructors call it before the view is added to a parent, so addView
 * keeps these params unless it is given others.
 */
private fun View.applyLayout(component: OneComponent) {
    layoutParams = ViewFactoryUtils.createRelativeFlexParams(context, component.relativeSizes, component.margins, component.weight)
}

/**
 * A block of a page: holds its template's view and binds it with the container ("container":
 * its id, feed and properties).
 */
@SuppressLint("ViewConstructor")
class ContainerView(context: Context, val component: ContainerComponent, content: View) :
    FrameLayout(context), ViewFactory.BindableView {

    /**
     * The tag lets code that finds this view read its component. The container is full width and
     * as tall as its content; it does not use applyLayout.
     */
    init {
        setTag(ViewIds.componentTag, component)
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(content)
    }

    override suspend fun bind(bindingContext: BindingContext) {
        // With map plus map, the right-hand entries win. If the template's properties also hold
        // "id" or "feed", the component's id and feed replace them.
        val container = component.template.properties + mapOf("id" to component.id, "feed" to component.data.feed)
        // Children are bound with the context that results from adding the "container" entry, so
        // their templates can read the id, feed and properties under that name.
        bindChildren(bindingContext.bind(bindingContextOf("container", container)))
    }
}

/** Lays out its children in a column or a row. */
@SuppressLint("ViewConstructor")
class StackView(context: Context, component: StackComponent, children: List<View>) :
    FlexboxLayout(context), ViewFactory.BindableView {

    init {
        flexDirection = if (component.horizontal) FlexDirection.ROW else FlexDirection.COLUMN
        applyLayout(component)
        children.forEach { addView(it) }
    }

    /**
     * A stack adds no values of its own and passes the same context to its children.
     */
    override suspend fun bind(bindingContext: BindingContext) = bindChildren(bindingContext)
}

/** Shows its text template, rendered. */
@SuppressLint("ViewConstructor")
class TextComponentView(context: Context, private val component: TextComponent) :
    AppCompatTextView(context), ViewFactory.BindableView {

    init {
        applyTextStyle(component.textClass.textStyleResId())
        gravity = ViewFactoryUtils.toGravity(component.textAlignment)
        applyLayout(component)
    }

    override suspend fun bind(bindingContext: BindingContext) {
        // The template is rendered again on each bind, and the result replaces the previous text.
        text = bindingContext.render(component.text)
    }
}

/** Shows the image at its source template's URL, sized to its aspect ratio. */
@SuppressLint("ViewConstructor")
class ImageComponentView(context: Context, private val component: ImageComponent) :
    AppCompatImageView(context), ViewFactory.BindableView {

    init {
        scaleType = ViewFactoryUtils.toScaleType(component.contentMode)
        applyLayout(component)
    }

    /**
     * Height follows width by the aspect ratio. For example, a width of 1080 with a ratio of 16:9
     * gives 1080 * 9 / 16 = 607 under integer division. If the ratio has no value for this screen
     * size, its width part is 0 (which would divide by zero), or the width is 0, normal measuring
     * is used instead.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (ratioWidth, ratioHeight) = ViewFactoryUtils.parseAspectRatio(context, component.aspectRatio)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (component.aspectRatio.closestValue(context.getScreenSizeEnum()) != null && ratioWidth > 0 && width > 0) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override suspend fun bind(bindingContext: BindingContext) {
        val url = bindingContext.render(component.source)
        // The placeholder is chosen from the rendered URL, and the image crossfades in once it has
        // loaded.
        with(ResourceLoader) { load(url, placeholder = getPlaceholderDrawable(url), crossfade = true) }
    }
}

/** One item of a feed: its template's view, focusable and clickable. */
@SuppressLint("ViewConstructor")
class ItemView(context: Context, content: View) : FrameLayout(context), ViewFactory.BindableView, FocusableItem {
    /** The item's values, which its action may bind. */
    var boundContext: BindingContext? = null

    init {
        isFocusable = true
        isClickable = true
        addView(content)
    }

    override suspend fun bind(bindingContext: BindingContext) {
        // The context is stored before the children are bound. Before the first bind it is null,
        // so a click action is then bound to null.
        boundContext = bindingContext
        bindChildren(bindingContext)
    }
}
