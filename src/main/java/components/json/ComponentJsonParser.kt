/*
 * Turns Jackson JSON trees that describe components into model objects and plain Kotlin values.
 * Each margin field is read as four per-side maps keyed by SizeEnum, and each map is decoded with
 * kotlinx.serialization from the node's JSON text. Enum names are matched without regard to case
 * and fall back to the first constant, optionally logging through logComponentError. Content
 * properties are flattened recursively by toPlainValue into Maps, Lists and primitive values. Key
 * names come from one shared ItemStyle instance.
 */
package components.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.IntNode
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import logging.AppLogger
import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues

@Suppress("SpellCheckingInspection")
internal object ComponentJsonParser {
    /**
     * Shared ItemStyle whose fields are used as the JSON key names read here (margins, properties,
     * relativeWidth, top and so on) and as the keys logComponentError compares against.
     */
    private val defaults = ItemStyle()

    fun parseMargins(propertiesNode: JsonNode): Margins = parseMarginsFromNode(propertiesNode, defaults.margins)

    /**
     * Matches constant names without regard to case, so "small" would match a constant named
     * SMALL.
     */
    internal fun <T : Enum<T>> parseEnum(enumValue: String, enumType: Class<T>, shouldLogError: Boolean = true): T {
        //Search for value
        enumType.enumConstants.find { it.name.equals(enumValue, ignoreCase = true) }?.let { return it }

        //log it as it's missing
        if (shouldLogError) {
            // The logged key is built as "<enum class name>-<value>", with ComponentType.UNKNOWN
            // as the type.
            logComponentError(enumType.name + "-" + enumValue, ComponentType.UNKNOWN, defaultValues.emptyStringValue)
        }

        // Fallback is the first declared constant, whether or not an error was logged.
        return enumType.enumConstants[0]
    }

    fun parseFormFactorContent(node: JsonNode?, formFactor: String): Map<String, Any> {
        // The hasNonNull check guards the !! below. A missing form-factor node, a missing
        // properties key or a JSON null all give an empty map.
        return if (node?.get(formFactor)?.hasNonNull(defaults.properties) == true) parseContentItem(
            node.get(
                formFactor
            )?.get(defaults.properties)!!
        )
        else
            emptyMap()
    }

    fun parseOuterMargins(propertiesNode: JsonNode): Margins = parseMarginsFromNode(propertiesNode, defaults.outerMargins)

    fun parseInnerMargins(propertiesNode: JsonNode): Margins = parseMarginsFromNode(propertiesNode, defaults.innerMargins)

    fun parseRelativeSizes(propertiesNode: JsonNode): RelativeSizes {
        // A missing key is replaced by the string form of defaultValues.relativeSize, which then
        // goes through parseEnum like a JSON value. A non-matching value logs and falls back to
        // the first RelativeSize.
        val w = (propertiesNode.get(defaults.relativeWidth))?.asText()
                ?: defaultValues.relativeSize.toString()
        val h = (propertiesNode.get(defaults.relativeHeight))?.asText()
                ?: defaultValues.relativeSize.toString()

        return RelativeSizes(
            parseEnum(w, RelativeSize::class.java),
            parseEnum(h, RelativeSize::class.java)
        )
    }

    /**
     * Reads jsonNode[name] as a JSON object from size names to values. For {"<a SizeEnum name>":
     * 4, "other": 2}, the result holds only that constant mapped to 4. Key matching is
     * case-sensitive, unlike parseEnum.
     */
    internal fun <T> parseSizeMap(
        jsonNode: JsonNode?,
        name: String,
        typeSerializer: KSerializer<T>
    ): HashMap<SizeEnum, T> {
        return try {
            // jsonNode is null when the margin field itself is absent, which also gives an empty
            // map.
            val messageNode = jsonNode?.get(name)
            if (messageNode != null) {
                // The name lookup filters keys before valueOf, so unknown keys are dropped instead
                // of throwing.
                val names = SizeEnum.values().associateBy { it.name }
                // One value that typeSerializer cannot decode throws, and the catch below then
                // empties the whole map, not just that entry.
                val deserialized = json.decodeFromString(
                    MapSerializer(
                        String.serializer(),
                        typeSerializer
                    ), messageNode.toString()
                )
                        .filter { names.containsKey(it.key) }
                        .mapKeys { SizeEnum.valueOf(it.key) }
                // Copied into a HashMap to match the declared return type.
                HashMap(deserialized)
            } else
                hashMapOf()
        } catch (e: Exception) {
            AppLogger.error(e, "Failed to parse SizeMap ($name)")
            hashMapOf()
        }
    }

    /**
     * ignoreUnknownKeys applies when a class-typed serializer is passed to parseSizeMap.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private fun parseMarginsFromNode(propertiesNode: JsonNode, fieldName: String): Margins {
        val marginsNode = propertiesNode.get(fieldName)

        val top = parseSizeMap(marginsNode, defaults.top, Int.serializer())
        val left = parseSizeMap(marginsNode, defaults.left, Int.serializer())
        val bottom = parseSizeMap(marginsNode, defaults.bottom, Int.serializer())
        val right = parseSizeMap(marginsNode, defaults.right, Int.serializer())
        // Margins takes the sides in the order left, top, right, bottom, which differs from the
        // order they are read above.
        return Margins(
            left, top, right, bottom
        )
    }

    /**
     * The key picks the message: the id, properties and type key names each get their own warning,
     * and any other key gets the generic one.
     */
    internal fun logComponentError(key: String, componentType: ComponentType, componentID: String) = when (key) {
        defaults.id -> AppLogger.warn("Component ID is missing, type = %s", componentType)
        defaults.properties -> AppLogger.warn(
            "Component doesn't contain a 'properties' object, ID = %s, type = %s", componentID, componentType
        )
        defaults.type -> AppLogger.warn("Component is not one of the supported component types, ID = %s", componentID)
        else -> AppLogger.warn("Unknown error, ID = %s, type = %s", componentID, componentType)
    }

    /**
     * Null nodes are not matched, so they become an empty string.
     */
    fun toPlainValue(entry: JsonNode): Any {
        // IntNode is tested before NumericNode, so plain ints become Int. Longs, doubles and big
        // numbers keep the Number subtype given by numberValue. Any node type not listed also
        // becomes "".
        return when (entry) {
            is BooleanNode -> entry.asBoolean(false)
            is TextNode -> entry.asText("")
            is IntNode -> entry.asInt(0)
            is NumericNode -> entry.numberValue()
            is ArrayNode -> toPlainList(entry)
            is ObjectNode -> toPlainMap(entry)
            else -> ""
        }
    }

    /**
     * Recurses through toPlainValue for each element and keeps the array's order.
     */
    fun toPlainList(arrayNode: ArrayNode): List<Any> {
        val list = ArrayList<Any>(10)
        arrayNode.forEach {
            list.add(toPlainValue(it))
        }
        return list
    }

    /**
     * Returns a LinkedHashMap typed as Any, so field order is kept and callers must cast it.
     */
    fun toPlainMap(objectNode: ObjectNode): Any {
        val it: MutableIterator<Map.Entry<String, JsonNode>> = objectNode.fields()
        val map = mutableMapOf<String, Any>()
        while (it.hasNext()) {
            val entry: Map.Entry<String, JsonNode> = it.next()
            map[entry.key] = toPlainValue(entry.value)
        }
        return map
    }

    /**
     * Same loop as toPlainMap but typed as a map. A node that is not an object has no fields and
     * gives an empty map.
     */
    internal fun parseContentItem(contentItemNode: JsonNode): Map<String, Any> {
        val it: MutableIterator<Map.Entry<String, JsonNode>> = contentItemNode.fields()
        val map = mutableMapOf<String, Any>()
        while (it.hasNext()) {
            val entry: Map.Entry<String, JsonNode> = it.next()
            map[entry.key] = toPlainValue(entry.value)
        }
        return map
    }
}
