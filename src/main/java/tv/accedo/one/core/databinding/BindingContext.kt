package tv.accedo.one.core.databinding

import app.binding.BindingContextLoader
import app.binding.BindingException
import localization.Dictionary

/**
 * The values that templates such as "{{item.title | upcase}}" and conditions are resolved against,
 * keyed by root name ("item", "container", "translations", "theme", ...). Immutable: binding returns
 * a new context.
 */
class BindingContext(val data: Map<String, Any?> = emptyMap()) {

    fun bind(dictionary: Dictionary?): BindingContext =
        if (dictionary == null) this else BindingContext(data + (dictionary.rootKey to dictionary.dictionary))

    fun bind(loader: BindingContextLoader): BindingContext = BindingContext(data + (loader.key to loader.value))

    fun merge(other: BindingContext): BindingContext = BindingContext(data + other.data)

    fun extend(dictionary: Dictionary) = bind(dictionary)

    fun extend(loader: BindingContextLoader) = bind(loader)

    fun with(dictionary: Dictionary) = bind(dictionary)

    fun with(loader: BindingContextLoader) = bind(loader)

    fun withValues(dictionary: Dictionary?) = bind(dictionary)

    fun withValues(loader: BindingContextLoader) = bind(loader)

    fun withBindings(other: BindingContext) = merge(other)

    /** The player's bindings on top, when there are any. */
    fun withPlayerBindings(playerBindings: BindingContext?) = playerBindings?.let { merge(it) } ?: this

    val values: Map<String, Any?> get() = data

    /**
     * The value at a dotted path such as "item.images.0.url" (or "item.images[0].url"), or null when
     * a part is missing.
     */
    fun valueAt(path: String): Any? = valueAt(data, path.trim().split(".", "[", "]"))

    /**
     * Replaces each {{expression}} of the template with its value; a missing value gives "".
     */
    fun render(template: String): String = expand(template, strict = false)

    /**
     * Like render, but a missing value throws BindingException; a plain key (no "{{") is translated.
     */
    fun resolve(template: String): String = if ("{{" in template) expand(template, strict = true) else translate(template)

    fun resolve(template: String, default: String): String =
        try {
            resolve(template)
        } catch (e: BindingException) {
            default
        }

    /** The translation of a key of the "translations" namespace, or the key itself. */
    fun translate(key: String): String = valueAt("translations.$key")?.takeIf { key.isNotEmpty() }?.toString() ?: key

    private fun expand(template: String, strict: Boolean): String =
        EXPRESSION.replace(conditionals(template)) { match ->
            val parts = match.groupValues[1].split("|").map { it.trim() }
            // "default: path" stands in for a missing value.
            val value = valueAt(parts[0])
                ?: parts.firstOrNull { it.startsWith("default:") }?.let { valueAt(it.substringAfter(':').trim()) }
            if (value == null && strict) {
                throw BindingException("No value for '${parts[0]}' in the binding context.")
            }
            parts.drop(1).fold(value?.let(::plain)?.toString() ?: "") { text, filter ->
                when (filter) {
                    "downcase" -> text.lowercase()
                    "upcase" -> text.uppercase()
                    else -> text
                }
            }
        }

    /** Keeps the branch of each {% if path == 'text' %}...{% else %}...{% endif %} that holds. */
    private fun conditionals(template: String): String =
        CONDITIONAL.replace(template) { match ->
            val (path, expected, then, otherwise) = match.destructured
            if (valueAt(path)?.let(::plain)?.toString() == expected) then else otherwise
        }

    companion object {
        private val EXPRESSION = Regex("\\{\\{(.*?)}}")
        private val CONDITIONAL =
            Regex("\\{%\\s*if\\s+(\\S+)\\s*==\\s*'([^']*)'\\s*%}(.*?)(?:\\{%\\s*else\\s*%}(.*?))?\\{%\\s*endif\\s*%}")

        fun valueAt(root: Any?, path: List<String>): Any? =
            path.filter { it.isNotEmpty() }.fold(root) { value, key -> value?.let { child(it, key) } }

        private fun child(value: Any, key: String): Any? = when (value) {
            is Map<*, *> -> value[key]
            is List<*> -> key.toIntOrNull()?.let { value.getOrNull(it) }
            is Dictionary -> if (key == value.rootKey) value.dictionary else value.dictionary[key]
            else -> value.javaClass.methods.firstOrNull {
                it.parameterCount == 0 && (it.name == "get" + key.replaceFirstChar(Char::uppercase) || it.name == key)
            }?.invoke(value)
        }

        /** Enums render as their names, numbers without a needless ".0". */
        private fun plain(value: Any): Any = when (value) {
            is Enum<*> -> value.name
            is Double -> if (value % 1.0 == 0.0) value.toLong() else value
            else -> value
        }
    }
}
