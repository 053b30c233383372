package components.json

/**
 * The field names of a component in the page JSON.
 */
class ItemStyle {
    val id = "id"
    val type = "type"
    val properties = "properties"
    val margins = "margins"
    val outerMargins = "outerMargins"
    val innerMargins = "innerMargins"
    val relativeWidth = "relativeWidth"
    val relativeHeight = "relativeHeight"
    val top = "top"
    val left = "left"
    val bottom = "bottom"
    val right = "right"

    fun getCornerRadiusKey() = "cornerRadius"
}
