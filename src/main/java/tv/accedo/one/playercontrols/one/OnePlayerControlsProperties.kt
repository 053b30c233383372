/*
 * Holds player-control settings decoded with kotlinx.serialization. Keys missing from the input
 * fall back to the defaults, so timeshift is the only setting on by default.
 */
package tv.accedo.one.playercontrols.one

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties read differently named keys, while trackLabelFormat uses its own name.
 */
@Serializable
data class OnePlayerControlsProperties(@SerialName("allowScaling")
                                       val isScalingAllowed: Boolean = false,
                                       @SerialName("tvRestartButtonEnabled")
                                       val isTvRestartButtonEnabled: Boolean = false,
                                       @SerialName("allowTimeshift")
                                       val isTimeshiftAllowed: Boolean = true,
                                       val trackLabelFormat: String = "")
