package app.factory

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.gridview.OneGridView
import app.tabs.MultiViewContainer
import app.user.UserDataStore
import billing.ConfigRepository
import billing.ContentRepository
import components.ButtonView
import slider.SliderView
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.boundTo
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.StackComponent
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * Builds the views of server-built pages from their components: containers, layouts, texts,
 * images and buttons, and the feed views (grid, slider, tabs).
 */
class ViewFactory(
    private val configRepository: ConfigRepository,
    private val contentRepository: ContentRepository,
    private val userDataStore: UserDataStore,
) {

    /** Carries out the actions of what the user chooses on a page. */
    interface ActionListener {
        fun onSubmitAction(action: OneAction)
    }

    /** An activity that carries out actions itself. */
    interface OneNavigationListener : ActionListener

    /**
     * A view that shows values of a binding context. The page binds it, then activates it, which
     * makes feed views load their first page.
     */
    interface BindableView {
        suspend fun bind(bindingContext: BindingContext) {}

        fun afterBind() {}

        fun unbind() {}

        fun onActivated() = loadFirstPage()

        fun loadFirstPage() {}

        /** Its container's feed has loaded. */
        fun onFeedUpdated() {}
    }

    fun createView(
        context: Context,
        component: OneComponent,
        emptyFeedTemplate: ContainerTemplate?,
        actionListener: ActionListener?,
        pageProperties: Map<String, Any?>?,
        containerProperties: Map<String, Any?>?,
        itemTemplateProperties: Map<String, Any?>?,
    ): View {
        val create = { child: OneComponent, properties: Map<String, Any?> ->
            createView(context, child, emptyFeedTemplate, actionListener, pageProperties, properties, itemTemplateProperties)
        }
        return when (component) {
            is ContainerComponent -> ContainerView(context, component, create(component.template.component, component.template.properties))
            is StackComponent -> StackView(context, component, component.children.map { create(it, containerProperties.orEmpty()) })
            is TextComponent -> TextComponentView(context, component)
            is ImageComponent -> ImageComponentView(context, component)
            is ButtonComponent -> ButtonView(context, component).apply {
                component.action?.let { action -> setOnClickListener { actionListener?.onSubmitAction(action) } }
            }
            is GridComponent -> OneGridView(
                context, configRepository.s3ConfigOrDefault, component, emptyFeedTemplate, contentRepository, this,
                userDataStore, actionListener ?: NO_ACTIONS, pageProperties.plain(), containerProperties.plain(), itemTemplateProperties.plain(),
            )
            is SliderComponent -> SliderView(
                context, component, emptyFeedTemplate, contentRepository, this, actionListener ?: NO_ACTIONS,
                pageProperties.plain(), containerProperties.plain(), itemTemplateProperties.plain(),
            )
            is MultiViewComponent -> MultiViewContainer(
                context, configRepository.configOrDefault, component, emptyFeedTemplate, contentRepository, this,
                actionListener ?: NO_ACTIONS, pageProperties.orEmpty(), containerProperties.orEmpty(), itemTemplateProperties.orEmpty(),
            )
            else -> createEmptyView(context)
        }
    }

    /** The view of one item of a feed, laid out by the rule's component; choosing it runs the rule's action. */
    fun createItemView(
        context: Context,
        rule: ItemTemplateRule,
        emptyFeedTemplate: ContainerTemplate?,
        actionListener: ActionListener?,
        pageProperties: Map<String, Any?>,
        containerProperties: Map<String, Any?>,
        itemTemplateProperties: Map<String, Any?>,
    ): View {
        val content = createView(context, rule.component, emptyFeedTemplate, actionListener, pageProperties, containerProperties, itemTemplateProperties)
        return ItemView(context, content).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rule.action?.let { action -> setOnClickListener { actionListener?.onSubmitAction(action.boundTo(boundContext)) } }
        }
    }

    /** Stands in for an item that no template matches. */
    fun createEmptyView(context: Context): View = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(0, 0)
    }

    /** For views built without a listener, e.g. an empty feed's view: their actions do nothing. */
    private object NO_ACTIONS : ActionListener {
        override fun onSubmitAction(action: OneAction) = Unit
    }

    private fun Map<String, Any?>?.plain(): Map<String, Any> = orEmpty().filterValues { it != null }.mapValues { it.value!! }
}
