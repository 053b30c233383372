package base

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of a screen of feeds: the query that it starts with, empty for none. */
data class FeedArgs(val query: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FeedArgs(bundle.getString("query") ?: "")
    }
}
