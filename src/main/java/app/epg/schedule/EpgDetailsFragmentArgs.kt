/*
 * Holds the optional channel and schedule ids for the EPG details screen as navigation arguments.
 * It reads them from a Bundle and writes them to one under the keys "channelId" and "scheduleId".
 */
package app.epg.schedule

import android.os.Bundle
import androidx.navigation.NavArgs

data class EpgDetailsFragmentArgs(
    val channelId: String? = null,
    val scheduleId: String? = null
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EpgDetailsFragmentArgs {
            bundle.classLoader = EpgDetailsFragmentArgs::class.java.classLoader
            // A missing key gives null, the same as the default.
            val __channelId = if (bundle.containsKey("channelId")) {
                bundle.getString("channelId")
            } else {
                null
            }
            val __scheduleId = if (bundle.containsKey("scheduleId")) {
                bundle.getString("scheduleId")
            } else {
                null
            }
            return EpgDetailsFragmentArgs(channelId=__channelId, scheduleId=__scheduleId)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        // Null ids are still written, so after a round trip the keys are present with null values.
        result.putString("channelId", this.channelId)
        result.putString("scheduleId", this.scheduleId)
        return result
    }
}
