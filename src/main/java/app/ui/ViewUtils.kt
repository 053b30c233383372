package app.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.factory.ViewIds
import tv.accedo.one.core.model.components.complex.ContainerComponent

/** Finds the page views around a feed view. */
object ViewUtils {

    /** The page container (the view tagged with its ContainerComponent) that holds the view. */
    fun findContainerView(view: View): ViewGroup? =
        generateSequence(view) { it.parent as? View }
            .firstOrNull { it.getTag(ViewIds.componentTag) is ContainerComponent } as? ViewGroup

    /** Where an empty feed's view goes: after the view's container. */
    fun findPlaceholderView(view: View): View? = findContainerView(view)

    /**
     * The view that follows the view's container in the page when it is the container's own, e.g.
     * a grid's first row; the page's next container is not.
     */
    fun findSiblingView(view: View): View? {
        val container = findContainerView(view) ?: return null
        val parent = container.parent as? ViewGroup ?: return null
        return parent.getChildAt(parent.indexOfChild(container) + 1)
            ?.takeUnless { it.getTag(ViewIds.componentTag) is ContainerComponent }
    }

    /** Where the view is on the screen. */
    fun getRectOnScreen(view: View): Rect {
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    /** The scope of the lifecycle that the view lives in, once it is attached. */
    fun lifecycleScope(view: View) = ViewTreeLifecycleOwner.get(view)?.lifecycleScope
}
