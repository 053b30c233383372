package prinetia

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** The other-device sign-in screen's arguments: the screen it was opened from ("LOGIN") and two values it hands on. */
data class PrineTiaFragmentArgs(val origin: String = "", val email: String? = null, val password: String? = null) : NavArgs {
    fun toBundle(): Bundle = bundleOf("origin" to origin, "email" to email, "password" to password)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            PrineTiaFragmentArgs(bundle.getString("origin").orEmpty(), bundle.getString("email"), bundle.getString("password"))
    }
}
