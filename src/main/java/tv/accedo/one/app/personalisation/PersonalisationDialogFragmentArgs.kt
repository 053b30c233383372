/*
 * Carries the personalisation dialog's single navigation argument, mode, to and from a Bundle
 * under the key "mode". toBundle stores it as a Parcelable or a Serializable, whichever interface
 * UiMode implements. fromBundle reads it back: it falls back to STANDALONE when the key is absent,
 * and throws when the value is null or when UiMode implements neither interface. equals and
 * hashCode depend only on mode, so two instances with the same mode compare equal.
 */
package tv.accedo.one.app.personalisation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment.UiMode

class PersonalisationDialogFragmentArgs(
    val mode: UiMode = UiMode.STANDALONE
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // If UiMode implements neither interface, the returned bundle is empty, and fromBundle
        // then yields STANDALONE.
        if (Parcelable::class.java.isAssignableFrom(UiMode::class.java)) {
            bundle.putParcelable("mode", mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UiMode::class.java)) {
            bundle.putSerializable("mode", mode as Serializable)
        }
        return bundle
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalisationDialogFragmentArgs) return false
        if (mode != other.mode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        return result
    }

    override fun toString(): String {
        return "PersonalisationDialogFragmentArgs(mode=$mode)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PersonalisationDialogFragmentArgs {
            // The class loader is set before reading so the bundle can unparcel the app's own
            // UiMode class.
            bundle.classLoader = PersonalisationDialogFragmentArgs::class.java.classLoader
            val __mode : UiMode?
            if (bundle.containsKey("mode")) {
                if (Parcelable::class.java.isAssignableFrom(UiMode::class.java) ||
                    Serializable::class.java.isAssignableFrom(UiMode::class.java)) {
                    __mode = bundle.get("mode") as UiMode?
                    if (__mode == null) {
                        throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(UiMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is not an error: this matches the constructor default, so
                // fromBundle(Bundle()) equals PersonalisationDialogFragmentArgs().
                __mode = UiMode.STANDALONE
            }
            return PersonalisationDialogFragmentArgs(__mode)
        }
    }
}
