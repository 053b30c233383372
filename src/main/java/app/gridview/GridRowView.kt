/*
 * One row of a grid. It is set up once with bind(gridComponent, ...), and bindItem then adds feed
 * items one by one until isFull reports that their weights fill the row. Each item's context is
 * layered: the row's binding context, then the item, then a view context that holds the item's
 * index in the whole feed. The item's template is the first rule that this context matches. The
 * view is added at once, and its binding is launched on the main dispatcher to run afterwards. The
 * row's own binding context must be set before items are added, or they are bound on an empty
 * context.
 */
package app.gridview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import app.factory.ViewFactory
import app.layout.ViewFactoryUtils
import app.layout.ViewFactoryUtils.findFirstMatchingRule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.content.ContentItem

/**
 * One row of a grid: its items side by side, each as wide as its template's weight against the
 * grid's weightSum.
 */
@SuppressLint("ViewConstructor")
class GridRowView(context: Context) : LinearLayout(context), ViewFactory.BindableView {
    /**
     * These lateinit fields are set by the configuring bind. Calling bindItem before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gridComponent: GridComponent
    private var emptyFeedTemplate: ContainerTemplate? = null
    private lateinit var viewFactory: ViewFactory
    private lateinit var actionListener: ViewFactory.ActionListener
    /**
     * Holds the page, container and item template properties, in that order, and is unpacked in
     * bindItem for each item view.
     */
    private var properties = Triple<Map<String, Any>, Map<String, Any>, Map<String, Any>>(emptyMap(), emptyMap(), emptyMap())
    private var bindingContext = BindingContext()
    private var weightSum = 1f
    /**
     * The sum of the weights of the items added so far. isFull compares it against weightSum.
     */
    private var usedWeight = 0f

    fun bind(
        gridComponent: GridComponent,
        emptyFeedTemplate: ContainerTemplate?,
        parentId: Int,
        viewFactory: ViewFactory,
        actionListener: ViewFactory.ActionListener,
        shouldSelfFocus: Boolean,
        pageProperties: Map<String, Any>,
        containerProperties: Map<String, Any>,
        itemTemplateProperties: Map<String, Any>,
    ) {
        this.gridComponent = gridComponent
        this.emptyFeedTemplate = emptyFeedTemplate
        this.viewFactory = viewFactory
        this.actionListener = actionListener
        this.properties = Triple(pageProperties, containerProperties, itemTemplateProperties)
        orientation = HORIZONTAL
        tag = parentId
        // The row takes focus itself only when shouldSelfFocus is set. With
        // FOCUS_AFTER_DESCENDANTS, its items are offered focus first.
        isFocusable = shouldSelfFocus
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        weightSum = ViewFactoryUtils.getClosestFloat(context, gridComponent.weightSum)
        // The LinearLayout splits its width by this sum rather than by the children's total. With
        // a sum of 4 and two items of weight 1, the items fill half the row.
        setWeightSum(weightSum)
    }

    /** True when the row's items fill its width. */
    fun isFull() = usedWeight >= weightSum

    /** Adds the item, at its index in the whole feed, laid out by the first template that it matches. */
    fun bindItem(index: Int, item: ContentItem) {
        val itemContext = bindingContext.bind(item).bind(ViewFactoryUtils.createViewContext(index))
        // If no template matches, the item is not added and usedWeight does not change.
        val rule = gridComponent.itemTemplates.findFirstMatchingRule(itemContext) ?: return
        val (page, container, itemTemplate) = properties
        val view = viewFactory.createItemView(context, rule, emptyFeedTemplate, actionListener, page, container, itemTemplate)
        // A width of 0 together with a weight makes the item's width its share of the row. For
        // example, weight 2 against a sum of 4 takes half the row.
        val weight = ViewFactoryUtils.getClosestFloat(context, rule.templateWeights)
        usedWeight += weight
        addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, weight))
        // The bind is suspending, so it runs in a coroutine after bindItem returns, and the view
        // is briefly shown unbound.
        GlobalScope.launch(Dispatchers.Main) { (view as? ViewFactory.BindableView)?.bind(itemContext) }
    }

    /**
     * Only items added after this call see the new context; items already added keep the context
     * they were given.
     */
    override suspend fun bind(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
    }
}
