package base

import android.os.Bundle
import androidx.navigation.NavArgs

/** The terms dialog's arguments: mode "CONFIRM" asks the user to agree, "DISPLAY" only shows them. */
data class LegalDialogArgs(val mode: String = "DISPLAY") : NavArgs {
    fun toBundle() = Bundle().apply { putString("mode", mode) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LegalDialogArgs(bundle.getString("mode") ?: "DISPLAY")
    }
}
