package tv.accedo.one.core.model.components.complex

import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.PageTemplate

/** A server-built page as the backend returns it. */
data class PageResponse(val pageComponent: PageComponent)

/** template: the page's template per device kind ("mobile", "tablet", "tv"). */
data class PageComponent(val id: String, val pageTemplates: PageTemplates) {
    data class PageTemplates(val template: Map<String, PageTemplate> = emptyMap())
}

/**
 * A block of a page: its feed (a template of the content URL) and what shows it. Bound as
 * "container", with its properties and feed.
 */
data class ContainerComponent(
    override val id: String,
    val data: Data = Data(),
    val template: ContainerTemplate,
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.CONTAINER

    data class Data(val feed: String = "")
}

/**
 * Lays its children out in a row or a column (FlexboxLayout), e.g. an item's image above its
 * title.
 */
data class StackComponent(
    override val id: String,
    val horizontal: Boolean = false,
    val children: List<OneComponent> = emptyList(),
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.STACK
}
