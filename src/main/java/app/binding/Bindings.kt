package app.binding

import tv.accedo.one.core.databinding.BindingContext
import localization.Dictionary
import tv.accedo.one.core.model.components.Condition

/** One value that a binding context takes in under a key. */
class BindingContextLoader(val key: String, val value: Any?)

fun bindingContextOf(key: String, value: Any?) = BindingContextLoader(key, value)

/** A context of the given entries; null entries are left out. */
fun bindingContextOf(vararg entries: BindingContextLoader?): BindingContext =
    entries.filterNotNull().fold(BindingContext()) { context, entry -> context.bind(entry) }

fun String.singletonMap(value: Any?) = BindingContextLoader(this, value)

fun emptyBindingContext() = BindingContext()

/** A context that holds the dictionary under its root key, e.g. an item as "item". */
fun createBindingContext(dictionary: Dictionary): BindingContext = emptyBindingContext().bind(dictionary)

class BindingException(message: String) : Exception(message)

class KeyPathLookupException(message: String) : Exception(message)

/**
 * Evaluates a condition against a binding context. A condition whose subject lies under a root
 * that the context doesn't hold yet (e.g. "user" before the user has loaded) gives the default.
 */
object ConditionEvaluator {

    fun evaluate(condition: Condition, bindingContext: BindingContext, default: Boolean = false): Boolean {
        val subject = condition.subject
        if (subject != null && !bindingContext.data.containsKey(subject.substringBefore('.'))) {
            return default
        }
        val value = subject?.let { bindingContext.valueAt(it) }
        val sub = condition.conditions.orEmpty()
        return when (condition.operator) {
            Condition.Operator.AND -> sub.all { evaluate(it, bindingContext, default) }
            Condition.Operator.OR -> sub.any { evaluate(it, bindingContext, default) }
            Condition.Operator.EXISTS -> isTruthy(value)
            Condition.Operator.NOT_EXISTS -> !isTruthy(value)
            Condition.Operator.EQUALS -> value?.toString() == condition.value
            Condition.Operator.NOT_EQUALS -> value?.toString() != condition.value
        }
    }

    private fun isTruthy(value: Any?) = when (value) {
        null, false, "", 0 -> false
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        else -> true
    }
}
