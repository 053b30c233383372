package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * A schedule feature, e.g. the TV guide's programme list ("programList"): whether it is on, and how
 * a programme shows: its title, subtitle and description templates on the item, and its start time
 * as a date format, or as a template when scheduleTimeFormatLiquid is set.
 */
@Serializable
data class Schedule(val enabled: Boolean = false, val key: String = "", val properties: Properties = Properties()) {
    @Serializable
    data class Properties(
        val scheduleTitle: String = "{{item.title}}",
        val scheduleSubTitle: String = "",
        val scheduleDescription: String = "",
        val scheduleTimeFormat: String = "HH:mm",
        val scheduleTimeFormatLiquid: String = "",
    )
}
