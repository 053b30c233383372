/*
 * Navigation arguments for the video player: a required video id and item type, plus optional
 * search parameters. They are written to and read from a Bundle under the keys videoId, itemType
 * and itemSearchParams, so toBundle and fromBundle must keep those keys in step. The search
 * parameters travel as Parcelable or Serializable, depending on which interface ItemSearchParams
 * implements. Equality and hashing cover all three fields.
 */
package app.playback

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.core.model.ItemSearchParams

class VideoPlayerArgs(
    val videoId: String,
    val itemType: String,
    val itemSearchParams: ItemSearchParams?,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("videoId", this.videoId)
        result.putString("itemType", this.itemType)
        // Parcelable is checked first. If ItemSearchParams implements neither interface, the
        // search parameters are not written at all.
        if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            result.putParcelable("itemSearchParams",
                this.itemSearchParams as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            result.putSerializable("itemSearchParams",
                this.itemSearchParams as Serializable?)
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VideoPlayerArgs) {
            return false
        }
        if (this.videoId != other.videoId) {
            return false
        }
        if (this.itemType != other.itemType) {
            return false
        }
        if (this.itemSearchParams != other.itemSearchParams) {
            return false
        }
        return true
    }

    /**
     * Fields are combined with the multiplier 31, and null search parameters contribute 0. This
     * matches equals, which treats two nulls as equal.
     */
    override fun hashCode(): Int {
        var result = videoId.hashCode()
        result = 31 * result + itemType.hashCode()
        result = 31 * result + (itemSearchParams?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoPlayerFragmentArgs(videoId=$videoId, itemType=$itemType, itemSearchParams=$itemSearchParams)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoPlayerArgs {
            // The class loader is set so that custom Parcelable values in the bundle can be
            // unmarshalled with the app's classes.
            bundle.classLoader = VideoPlayerArgs::class.java.classLoader
            val videoId: String
            // Both string arguments throw IllegalArgumentException when the key is absent or maps
            // to null.
            if (bundle.containsKey("videoId")) {
                videoId = bundle.getString("videoId") ?: throw IllegalArgumentException(
                    "Argument \"videoId\" is marked as non-null but was passed a null value."
                )
            } else {
                throw IllegalArgumentException(
                    "Required argument \"videoId\" is missing and does not have an android:defaultValue")
            }
            val itemType: String
            if (bundle.containsKey("itemType")) {
                itemType = bundle.getString("itemType") ?: throw IllegalArgumentException(
                    "Argument \"itemType\" is marked as non-null but was passed a null value."
                )
            } else {
                throw IllegalArgumentException(
                    "Required argument \"itemType\" is missing and does not have an android:defaultValue")
            }
            // A missing key yields null. If the key is present but ItemSearchParams is neither
            // Parcelable nor Serializable, UnsupportedOperationException is thrown. Otherwise the
            // stored object is cast back to ItemSearchParams.
            val itemSearchParams: ItemSearchParams?
            if (bundle.containsKey("itemSearchParams")) {
                if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java) ||
                    Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)
                ) {
                    itemSearchParams = bundle.get("itemSearchParams") as ItemSearchParams?
                } else {
                    throw UnsupportedOperationException(ItemSearchParams::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                itemSearchParams = null
            }
            return VideoPlayerArgs(videoId, itemType, itemSearchParams)
        }
    }
}
