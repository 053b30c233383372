package tv.accedo.one.core.model.components

/** Screen width classes, smallest first (see ViewFactoryUtils.getScreenSizeEnum). */
@Suppress("EnumEntryName")
enum class SizeEnum { xs, sm, md, lg, xl, xxl }

/**
 * The value for this screen size: its own entry, else the one of the nearest smaller size, else of
 * the nearest larger one; null for an empty map.
 */
fun <T> Map<SizeEnum, T>.closestValue(size: SizeEnum): T? =
    this[size]
        ?: SizeEnum.values().filter { it < size }.reversed().firstNotNullOfOrNull { this[it] }
        ?: SizeEnum.values().filter { it > size }.firstNotNullOfOrNull { this[it] }

enum class RelativeSize { FILL_PARENT, FIT_CONTENT }

data class RelativeSizes(
    val width: RelativeSize = defaultValues.relativeSize,
    val height: RelativeSize = RelativeSize.FIT_CONTENT,
)

/** Margins in dp per screen size. */
data class Margins(
    val left: HashMap<SizeEnum, Int> = hashMapOf(),
    val top: HashMap<SizeEnum, Int> = hashMapOf(),
    val right: HashMap<SizeEnum, Int> = hashMapOf(),
    val bottom: HashMap<SizeEnum, Int> = hashMapOf(),
)

enum class Gutter { NONE, SMALL, MEDIUM, LARGE }

/** value: the radius in dp. */
enum class CornerRadius(val value: Int) { NONE(0), SMALL(4), MEDIUM(8), LARGE(16) }

enum class RelativePosition { START, CENTER, END }

/** The text style classes of the theme. */
enum class TextClass { BODY, CALLOUT, CAPTION_1, CAPTION_2, FOOTNOTE, HEADLINE, SUBTITLE, TITLE, TITLE_1, TITLE_2, TITLE_3 }

@Suppress("ClassName")
object defaultValues {
    const val emptyStringValue = ""
    val relativeSize = RelativeSize.FILL_PARENT
}
