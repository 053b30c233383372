/*
 * Parses a page response with Jackson's tree model and builds the component model by hand, while
 * actions and conditions inside the tree are turned back into text and decoded by the shared
 * kotlinx Json. parsePage turns each device entry under templates into a PageTemplate.
 * parseComponent recurses into children, a single nested component or item templates, depending on
 * the component type. Missing fields mostly fall back to empty strings, defaults or null rather
 * than failing.
 */
package components.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.SafeOneActionSerializer
import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.PageComponent
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.components.complex.StackComponent
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.components.template.PageTemplate

/**
 * Reads the backend's JSON: pages through their component trees, everything else with kotlinx.
 *
 * A page: {"id", "templates": {device: {"title", "properties", "menuStyle", "navBarStyle",
 * "emptyFeed", "containers": [{"id", "feed", "properties", "component"}]}}}. A component: {"id",
 * "type", "properties", and "children", "component" or "itemTemplates" by type}.
 */
class OneJsonParser : OneParser {
    /**
     * The shared JsonSupport instance, which this class also uses to decode actions and
     * conditions.
     */
    override val json: Json = JsonSupport.json()
    private val mapper = ObjectMapper()
    /**
     * Supplies only field-name strings such as "id", "type" and "properties".
     */
    private val defaults = ItemStyle()

    override fun parsePage(input: String): PageResponse {
        // Malformed input throws here; a missing id or missing templates does not, because path()
        // returns a missing node whose text is empty.
        val root = mapper.readTree(input)
        // Each field of templates is keyed by its device name, so {"mobile": {...}, "tv": {...}}
        // gives two entries, and no templates object gives an empty map.
        val templates = root.path("templates").fields().asSequence().associate { (device, node) ->
            device to parseTemplate(node)
        }
        return PageResponse(PageComponent(root.path("id").asText(), PageComponent.PageTemplates(templates)))
    }

    /**
     * Missing containers give an empty list, since mapping a missing node iterates nothing;
     * emptyFeed is parsed only when that key is present.
     */
    private fun parseTemplate(node: JsonNode) = PageTemplate(
        title = node.path("title").asText(""),
        properties = node.plainMap(defaults.properties),
        containers = node.path("containers").map { container ->
            ContainerComponent(
                id = container.path(defaults.id).asText(),
                data = ContainerComponent.Data(container.path("feed").asText("")),
                template = ContainerTemplate(parseComponent(container.path("component")), container.plainMap(defaults.properties)),
            )
        },
        emptyFeedTemplate = node.get("emptyFeed")?.let { ContainerTemplate(parseComponent(it)) },
        menuStyleBackground = node.path("menuStyle").textOrNull("background"),
        menuStyleFocus = node.path("menuStyle").textOrNull("focus"),
        navBarStyleBackground = node.path("navBarStyle").textOrNull("background"),
        navBarStyleCenterType = node.path("navBarStyle").path("center").textOrNull("type"),
        navBarStyleCenterValue = node.path("navBarStyle").path("center").textOrNull("value"),
    )

    fun parseComponent(node: JsonNode): OneComponent {
        // A missing id falls back to the model's emptyStringValue.
        val id = node.path(defaults.id).asText(defaultValues())
        // Any type not matched by the branches below ends in the else branch.
        val type = ComponentJsonParser.parseEnum(node.path(defaults.type).asText(""), ComponentType::class.java)
        val properties = node.path(defaults.properties)
        val sizes = ComponentJsonParser.parseRelativeSizes(properties)
        val margins = ComponentJsonParser.parseMargins(properties)
        // A missing weight reads as 0.
        val weight = properties.path("weight").asDouble(0.0).toFloat()
        // A missing text property reads as the empty string, which enumOf takes as a request for
        // the default.
        val text = { name: String -> properties.path(name).asText("") }
        return when (type) {
            ComponentType.STACK -> StackComponent(
                id, text("orientation").equals("horizontal", true), node.path("children").map(::parseComponent),
                sizes, margins, weight,
            )
            ComponentType.TEXT -> TextComponent(
                id, text("text"), enumOf(text("textClass"), TextClass.BODY), enumOf(text("textAlignment"), RelativePosition.START),
                sizes, margins, weight,
            )
            ComponentType.IMAGE -> ImageComponent(
                id, text("source"), enumOf(text("contentMode"), ImageComponent.ContentMode.SCALE_ASPECT_FILL),
                ComponentJsonParser.parseSizeMap(properties, "aspectRatio", String.serializer()), sizes, margins, weight,
            )
            ComponentType.BUTTON -> ButtonComponent(
                id, text("title"), text("variant"),
                ButtonComponent.ButtonIcon(text("icon"), enumOf(text("iconPosition"), RelativePosition.START)),
                parseAction(node.get("action")), parseCondition(properties.get("visibility")), sizes, margins, weight,
            )
            ComponentType.GRID -> GridComponent(
                id, parseItemTemplates(node), ComponentJsonParser.parseSizeMap(properties, "weightSum", Float.serializer()),
                ComponentJsonParser.parseSizeMap(properties, "maxItems", Int.serializer()), sizes, margins, weight,
            )
            ComponentType.SLIDER -> SliderComponent(
                id, parseItemTemplates(node), ComponentJsonParser.parseSizeMap(properties, "weightSum", Float.serializer()),
                properties.path("repeated").asBoolean(false), sizes, margins, weight,
            )
            ComponentType.MULTI_VIEW -> MultiViewComponent(
                id, text("viewTitle"), text("feed"), parseComponent(node.path("component")),
                ComponentJsonParser.parseInnerMargins(properties), sizes, margins, weight,
            )
            else -> {
                ComponentJsonParser.logComponentError(defaults.type, type, id)
                StackComponent(id, relativeSizes = sizes, margins = margins, weight = weight)
            }
        }
    }

    /**
     * Each rule pairs an optional condition and action with a component and its weights; a node
     * with no itemTemplates gives an empty list.
     */
    private fun parseItemTemplates(node: JsonNode) = node.path("itemTemplates").map { rule ->
        ItemTemplateRule(
            condition = parseCondition(rule.get("condition")),
            templateWeights = ComponentJsonParser.parseSizeMap(rule, "weights", Float.serializer()),
            component = parseComponent(rule.path("component")),
            action = parseAction(rule.get("action")),
        )
    }

    /**
     * The node is written back to text and decoded with the safe action serializer; an absent key
     * gives null.
     */
    private fun parseAction(node: JsonNode?): OneAction? =
        node?.let { json.decodeFromString(SafeOneActionSerializer.INSTANCE, it.toString()) }

    private fun parseCondition(node: JsonNode?): Condition? =
        node?.let { json.decodeFromString(Condition.serializer(), it.toString()) }

    /**
     * An empty value gives the default; otherwise parseEnum gets the default's enum class. For
     * example, an empty textClass gives TextClass.BODY.
     */
    private fun <T : Enum<T>> enumOf(value: String, default: T): T =
        if (value.isEmpty()) default else ComponentJsonParser.parseEnum(value, default.declaringJavaClass)

    /**
     * An absent key and an explicit JSON null both give null, whereas asText on a null node would
     * give the text "null".
     */
    private fun JsonNode.textOrNull(name: String): String? = get(name)?.takeIf { !it.isNull }?.asText()

    /**
     * Only an object value is converted; an absent key, a null or any other kind of value gives an
     * empty map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun JsonNode.plainMap(name: String): Map<String, Any?> =
        get(name)?.takeIf { it.isObject }?.let { ComponentJsonParser.parseContentItem(it) } ?: emptyMap()

    private fun defaultValues() = tv.accedo.one.core.model.components.defaultValues.emptyStringValue
}
