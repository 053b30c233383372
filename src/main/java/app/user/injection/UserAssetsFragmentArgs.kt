/*
 * Holds the single required navigation argument "type" and converts it to and from a Bundle.
 * toBundle stores it as Parcelable or Serializable, depending on which one UserAssetsType
 * implements, and throws UnsupportedOperationException if it implements neither. fromBundle reads
 * the same key back and throws IllegalArgumentException when the key is missing or holds null.
 */
package app.user.injection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.app.user.UserAssetsType

data class UserAssetsFragmentArgs(
    val type: UserAssetsType
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check is on the declared class, not the value; an enum type passes through the
        // Serializable branch.
        if (Parcelable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
            result.putParcelable("type", this.type as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
            result.putSerializable("type", this.type as Serializable)
        } else {
            throw UnsupportedOperationException(
                    UserAssetsType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserAssetsFragmentArgs {
            // Setting this class's loader lets the bundle unmarshal a Parcelable defined by the
            // app.
            bundle.setClassLoader(UserAssetsFragmentArgs::class.java.classLoader)
            val __type : UserAssetsType?
            if (bundle.containsKey("type")) {
                if (Parcelable::class.java.isAssignableFrom(UserAssetsType::class.java) ||
                        Serializable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
                    __type = bundle.get("type") as UserAssetsType?
                } else {
                    throw UnsupportedOperationException(
                            UserAssetsType::class.java.name +
                                    " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A key that is present but holds null is rejected like a missing one, because the
                // property is non-null.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return UserAssetsFragmentArgs(__type)
        }
    }
}
