package tv.accedo.one.core.model.components.template

import app.binding.BindingContextLoader
import app.binding.bindingContextOf
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.complex.ContainerComponent

/**
 * How a page looks on one kind of device: its containers and the styles it sets for the menu and
 * the navigation bar (templates; null keeps the configured style).
 */
data class PageTemplate(
    val title: String = "",
    val properties: Map<String, Any?> = emptyMap(),
    val containers: List<ContainerComponent> = emptyList(),
    /** Shown in place of a container whose feed comes back empty. */
    val emptyFeedTemplate: ContainerTemplate? = null,
    val menuStyleBackground: String? = null,
    val menuStyleFocus: String? = null,
    val navBarStyleBackground: String? = null,
    val navBarStyleCenterType: String? = null,
    val navBarStyleCenterValue: String? = null,
)

/** The template's title and properties, bound as "template". */
fun toBindable(template: PageTemplate?): BindingContextLoader =
    bindingContextOf("template", template?.let { it.properties + ("title" to it.title) } ?: emptyMap<String, Any?>())

/** What a container shows: its component tree and properties (e.g. "refreshRate" in minutes). */
data class ContainerTemplate(
    val component: OneComponent,
    val properties: Map<String, Any?> = emptyMap(),
)

/**
 * The layout of the items that meet the condition (none: every item); templateWeights: the share
 * of the row each item takes, against the container's weightSum.
 */
data class ItemTemplateRule(
    val condition: Condition? = null,
    val templateWeights: HashMap<SizeEnum, Float> = hashMapOf(),
    val component: OneComponent,
    /** What choosing the item does; its texts are templates against the item. */
    val action: OneAction? = null,
)
