/*
 * Holds a feed's url and id, both empty by default, as a java.io.Serializable value.
 */
package tv.accedo.one.core.model.components

import java.io.Serializable

data class Feed(
    val url: String = "",
    val id: String = ""
) : Serializable
