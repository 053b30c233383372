/*
 * Adapts a list of content items to a RecyclerView slider, pairing each item with the index of the
 * template rule it matches, and using that index as its view type. Loading, clearing and rebinding
 * work off the main thread under a mutex and then swap the list and call notifyDataSetChanged. In
 * repeated mode the list reports a huge count and maps positions back with a modulo. In the other
 * mode a loading footer can follow the last item. Binding runs in a coroutine stored in the view's
 * tag, so a rebind cancels the earlier one.
 */
package slider

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.binding.bindingContextOf
import app.binding.emptyBindingContext
import app.ext.colorOf
import app.ext.inflate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.layout.ViewFactoryUtils
import app.layout.ViewFactoryUtils.findMatchingRuleIndex
import logging.AppLogger
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.content.ContentItem
import app.factory.ViewFactory
import com.hallmarkchannel.awe.R
import viewholder.ItemViewHolder

@SuppressLint("NotifyDataSetChanged")
class SliderItemAdapter(
    val sliderComponent: SliderComponent,
    val emptyFeedTemplate: ContainerTemplate?,
    val viewFactory: ViewFactory,
    val actionListener: ViewFactory.ActionListener,
    val pageProperties: Map<String, Any>,
    private val containerProperties: Map<String, Any>,
    val itemTemplateProperties: Map<String, Any>
) : RecyclerView.Adapter<ItemViewHolder>() {
    private val itemTemplates: List<ItemTemplateRule> = sliderComponent.itemTemplates
    /**
     * When true there is never a footer, and positions wrap around the list.
     */
    val repeated: Boolean = sliderComponent.repeated

    var showFooter: Boolean = false

    /**
     * Serializes clearItems, addItems and setBindingContext so that list swaps do not interleave.
     */
    private val mutex = Mutex()

    /**
     * Each entry holds an item and its matched rule index, which getItemViewType returns as the
     * view type.
     */
    private var items: List<Pair<ContentItem, Int>> = emptyList()

    private var bindingContext: BindingContext = emptyBindingContext()

    suspend fun clearItems() {
        mutex.withLock {
            items = emptyList()
            notifyDataSetChanged()
        }
    }

    /**
     * Rule matching runs on Dispatchers.Default; the list swap and the notify call happen after
     * withContext returns to the caller's dispatcher.
     */
    suspend fun addItems(contentItems: List<ContentItem>, hasMore: Boolean) {
        mutex.withLock {
            val newItems = withContext(Dispatchers.Default) {
                contentItems.mapIndexed { index, contentItem ->
                    contentItem to itemTemplates.findMatchingRuleIndex(bindingContext.with(contentItem).with(ViewFactoryUtils.createViewContext(index + items.size)))
                }
            }

            items = items + newItems

            // This controls whether getItemCount adds one row for the loading footer.
            this.showFooter = hasMore
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // -2 marks the loading footer shown after the last item
        return if (!repeated && showFooter && position == items.size) -2 else items[mapPosition(position)].second
    }

    override fun getItemCount(): Int {
        return if (repeated) {
            // With 0 or 1 items the real size is returned. With more, the count becomes
            // Int.MAX_VALUE so scrolling appears endless.
            items.size.takeIf { it <= 1 } ?: Int.MAX_VALUE
        } else {
            items.size + if (showFooter) 1 else 0
        }
    }

    fun countItems(): Int {
        return items.count()
    }

    /**
     * For example, with 3 items, position 7 maps to 7 % 3 = 1.
     */
    fun mapPosition(position: Int): Int {
        return if (repeated && items.isNotEmpty()) {
            position % items.size
        } else {
            position
        }
    }

    /**
     * Every item is matched again under the new context, since a new context can select a
     * different rule and so a different view type.
     */
    suspend fun setBindingContext(bindingContext: BindingContext) {
        mutex.withLock {
            val newItems = withContext(Dispatchers.Default) {
                this@SliderItemAdapter.items.mapIndexed { index, pair ->
                    pair.first to itemTemplates.findMatchingRuleIndex(bindingContext.with(pair.first).with(ViewFactoryUtils.createViewContext(index)))
                }
            }
            this.items = newItems
            this.bindingContext = bindingContext
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        when (itemViewHolder.itemViewType) {
            -2 -> itemViewHolder.itemView.isFocusable = true

            // A rule index equal to INVALID_TYPE means no rule matched. It gets the empty view and
            // is only logged here.
            RecyclerView.INVALID_TYPE -> {
                itemViewHolder.itemView.isFocusable = true
                AppLogger.warn("SliderItemAdapter: Trying to bind ${items[mapPosition(position)]}, but it has no template defined.")
            }

            else -> {
                val item = items[mapPosition(position)].first

                // The keyed tag holds the item the view last finished binding. It is a separate
                // slot from the default tag, which holds the binding Job.
                val currentItem = itemViewHolder.itemView.getTag(R.id.itemTag) as? ContentItem

                if (currentItem != null && currentItem.id != item.id) {
                    // Hide the view while it still shows a different item
                    itemViewHolder.itemView.visibility = View.INVISIBLE
                }

                (itemViewHolder.itemView.tag as? Job)?.cancel()

                // The item tag is set only after bind and reset complete, so a cancelled job
                // leaves the old item recorded.
                itemViewHolder.itemView.tag = GlobalScope.launch(Dispatchers.Main) {
                    val context = bindingContext.with(item).with(bindingContextOf("container", containerProperties))
                    itemViewHolder.bind(context)
                    itemViewHolder.reset()
                    itemViewHolder.itemView.setTag(R.id.itemTag, item)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val context = parent.context

        // Footer and unmatched views borrow the first rule for their width weight, which requires
        // itemTemplates to hold at least one rule.
        val rule = when (viewType) {
            -2, RecyclerView.INVALID_TYPE -> itemTemplates[0]
            else -> itemTemplates[viewType]
        }

        val view = when (viewType) {
            -2 -> {
                val view = context.inflate(R.layout.progress_item, parent, false)

                view.findViewById<ProgressBar>(R.id.progressBar)?.apply {
                    indeterminateTintList = ColorStateList.valueOf(colorOf(R.color.progressTint))
                }

                view
            }

            RecyclerView.INVALID_TYPE -> viewFactory.createEmptyView(
                context
            )

            else -> viewFactory.createItemView(
                context,
                rule,
                emptyFeedTemplate,
                actionListener,
                pageProperties,
                containerProperties,
                itemTemplateProperties
            )
        }

        // Adjust width of the item view based on how many items need to be shown at the same time
        val weight = ViewFactoryUtils.getClosestFloat(context, rule.templateWeights)
        val weightSum = ViewFactoryUtils.getClosestFloat(context, sliderComponent.weightSum)

        // For example, a parent 1080 px wide with weight 1 and weightSum 4 gives 1080 * 1 / 4 =
        // 270 px.
        val newWidth = (parent.measuredWidth * weight / weightSum).toInt()

        // If the view has no layout params yet, the width is not applied.
        view.layoutParams?.width = newWidth

        return ItemViewHolder(
            view
        )
    }

    companion object
}
