/*
 * Carries a series' season and episode through a Parcel as two ints, and CREATOR rebuilds it from
 * them.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable

/** The season and episode to show of a series; 0: none. */
data class ItemSearchParams(val season: Int = 0, val episode: Int = 0) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(season)
        parcel.writeInt(episode)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ItemSearchParams> {
        /**
         * Arguments are evaluated left to right, so season is read before episode, in the order
         * writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel) = ItemSearchParams(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<ItemSearchParams>(size)
    }
}
