package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.TextClass

/** text: a template, e.g. "{{item.title}}". */
data class TextComponent(
    override val id: String,
    val text: String,
    val textClass: TextClass = TextClass.BODY,
    val textAlignment: RelativePosition = RelativePosition.START,
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.TEXT
}

/** source: a template of the image's URL; aspectRatio e.g. "16:9" per screen size. */
data class ImageComponent(
    override val id: String,
    val source: String,
    val contentMode: ContentMode = ContentMode.SCALE_ASPECT_FILL,
    val aspectRatio: HashMap<SizeEnum, String> = hashMapOf(),
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.IMAGE

    enum class ContentMode { SCALE_ASPECT_FILL, SCALE_ASPECT_FIT }
}

/** title: a translation key or template; variant: the button's style, e.g. "primary". */
data class ButtonComponent(
    override val id: String,
    val title: String,
    val variant: String = "",
    val icon: ButtonIcon = ButtonIcon(),
    val action: OneAction? = null,
    val visibility: Condition? = null,
    override val relativeSizes: RelativeSizes = RelativeSizes(),
    override val margins: Margins = Margins(),
    override val weight: Float = 0f,
) : OneComponent() {
    override val type get() = ComponentType.BUTTON

    /** The look of a button that the app styles itself. */
    enum class Design { PRIMARY, SECONDARY }

    /** resName: the icon's drawable name; position: its side of the title. */
    data class ButtonIcon(val resName: String = "", val position: RelativePosition = RelativePosition.START)
}
