package registerargs

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** The registration screen's arguments: the screen it was opened from ("LOGIN") and two values it hands on. */
data class RegisterNavArgs(val requestType: String = "", val platform: String? = null, val oneAccountImport: String? = null) : NavArgs {
    fun toBundle(): Bundle = bundleOf("requestType" to requestType, "platform" to platform, "oneAccountImport" to oneAccountImport)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            RegisterNavArgs(bundle.getString("requestType").orEmpty(), bundle.getString("platform"), bundle.getString("oneAccountImport"))
    }
}
