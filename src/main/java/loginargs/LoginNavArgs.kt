package loginargs

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/**
 * The sign-in screen's arguments: the screen it was opened from ("REGISTER",
 * "SECOND_SCREEN_LOGIN"; empty when it starts the flow) and where the flow began, handed on.
 */
data class LoginNavArgs(val type: String = "", val sourceId: String? = null, val source: String? = null) : NavArgs {
    fun toBundle(): Bundle = bundleOf("type" to type, "sourceId" to sourceId, "source" to source)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            LoginNavArgs(bundle.getString("type").orEmpty(), bundle.getString("sourceId"), bundle.getString("source"))
    }
}
