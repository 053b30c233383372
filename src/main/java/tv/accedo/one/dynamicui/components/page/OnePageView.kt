package tv.accedo.one.dynamicui.components.page

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ext.deviceKey
import app.factory.ViewFactory
import app.factory.ViewIds
import app.pagelayout.VerticalPageLayout
import grid.GridContract
import java.util.Collections
import java.util.IdentityHashMap
import kotlinx.coroutines.launch
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.PageResponse

/**
 * A server-built page: the containers of its template for this device, top to bottom. Binding it
 * binds every container, and the first binding makes the feeds load. A view that loads more of a
 * feed (a grid's loader row) loads once it comes near the screen.
 */
class OnePageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : VerticalPageLayout(context, attrs) {

    private var bindingContext = BindingContext()
    private var activated = false
    private val populated = Collections.newSetFromMap(IdentityHashMap<GridContract.Loadable, Boolean>())

    suspend fun bindPage(response: PageResponse, viewFactory: ViewFactory, actionListener: ViewFactory.ActionListener) {
        val template = response.pageComponent.pageTemplates.template[context.deviceKey]
        val views = template?.containers.orEmpty().map { container ->
            viewFactory.createView(
                context, container, template?.emptyFeedTemplate, actionListener,
                template?.properties.orEmpty(), container.template.properties, emptyMap(),
            )
        }
        activated = false
        populated.clear()
        setViews(views)
    }

    suspend fun bindContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        // Grid rows sit among the containers; they are bound by their grid.
        val containers = (0 until childCount).map { getChildAt(it) }
            .filter { it.getTag(ViewIds.componentTag) is ContainerComponent }
            .filterIsInstance<ViewFactory.BindableView>()
        containers.forEach { it.bind(bindingContext) }
        if (!activated) {
            activated = true
            containers.forEach { activate(it as View) }
        }
    }

    /** Binds the page again with the app's changed values. */
    fun setContext(holder: BindingContextHolder) {
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            bindContext(bindingContext.merge(holder.bindingContext))
        }
    }

    private fun activate(view: View) {
        (view as? ViewFactory.BindableView)?.onActivated()
        if (view is ViewGroup) {
            (0 until view.childCount).forEach { activate(view.getChildAt(it)) }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        populateVisible()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        populateVisible()
    }

    private fun populateVisible() {
        (0 until childCount).map { getChildAt(it) }
            .filter { it is GridContract.Loadable && it.visibility != View.GONE && isViewVisible(it) }
            .forEach { if (populated.add(it as GridContract.Loadable)) it.populate() }
    }
}
