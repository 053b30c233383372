package tv.accedo.one.core.model.prinetia

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.components.AuthResponse

/**
 * Sign-in on another device: where to go (url, or the QR code image at qrCodeUrl), the code to
 * enter there, and where and how often to ask whether it was used.
 */
@Serializable
data class SecondScreenConfig(
    val secondScreen: SecondScreen = SecondScreen(),
    val codeEntry: CodeEntry = CodeEntry(),
    val validation: Validation = Validation(),
) {
    @Serializable
    data class SecondScreen(val url: String = "", val qrCodeUrl: String = "")

    @Serializable
    data class Validation(val url: String = "", val pollingIntervalSeconds: Int = 0)
}

/** expiresAtTimestamp: milliseconds since the epoch. */
@Serializable
data class CodeEntry(val code: String = "", val expiresAt: String = "", val expiresAtTimestamp: Long = 0)

/** The code's state, with the sign-in once the other device completed it. */
@Serializable
data class SecondScreenStatusResponse(val status: SecondScreenAuthStatus, val auth: AuthResponse? = null) {
    enum class SecondScreenAuthStatus { FLOW_COMPLETED, PENDING_SECOND_SCREEN_ACTION, CANCELED, EXPIRED }
}
