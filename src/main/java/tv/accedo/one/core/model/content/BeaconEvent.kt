package tv.accedo.one.core.model.content

import app.ext.createIsoDateFormat
import components.json.PlainMapSerializer
import kotlinx.serialization.Serializable

/** A beacon to send: who sent it when (ISO date), and its payload, e.g. the progress of an item. */
@Serializable
data class BeaconEvent(
    val id: String,
    val timestampIso: String,
    val clientId: String,
    @Serializable(with = PlainMapSerializer::class)
    val payload: Map<String, Any>,
) {
    val timestampMillis: Long get() = createIsoDateFormat().parse(timestampIso)?.time ?: 0
}
