package tv.accedo.one.core.model.components.data

import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * The container's feed as rows: weightSum columns per row, at most maxItems items, loaded a page at
 * a time.
 */
data class GridComponent(
    override val id: String,
    val itemTemplates: List<ItemTemplateRule> = emptyList(),
    val weightSum: HashMap<SizeEnum, Float> = hashMapOf(),
    val maxItems: HashMap<SizeEnum, Int> = hashMapOf(),
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.GRID
}

/** The container's feed as a horizontal carousel; repeated: it scrolls round without end. */
data class SliderComponent(
    override val id: String,
    val itemTemplates: List<ItemTemplateRule> = emptyList(),
    val weightSum: HashMap<SizeEnum, Float> = hashMapOf(),
    val repeated: Boolean = false,
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.SLIDER
}

/**
 * Tabs, one per item of the container's feed (e.g. the seasons of a series), titled by viewTitle;
 * each tab shows component with the feed that the feed template gives for its item.
 */
data class MultiViewComponent(
    override val id: String,
    val viewTitle: String,
    val feed: String,
    val component: OneComponent,
    val paddings: Margins = Margins(),
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.MULTI_VIEW
}
