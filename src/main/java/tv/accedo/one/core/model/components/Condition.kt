package tv.accedo.one.core.model.components

import kotlinx.serialization.Serializable

/**
 * A rule on the binding context, e.g. {"operator": "EQUALS", "subject": "item.type", "value":
 * "Series"}; AND and OR combine the conditions under it. See ConditionEvaluator.
 */
@Serializable
data class Condition(
    val operator: Operator = Operator.EXISTS,
    /** The key path of the value tested. */
    val subject: String? = null,
    val value: String? = null,
    val conditions: List<Condition>? = null,
) {
    enum class Operator { AND, OR, EXISTS, NOT_EXISTS, EQUALS, NOT_EQUALS }
}
