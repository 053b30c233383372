package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/** The web page viewer's arguments: the page's URL and the title above it ("" for none). */
data class WebViewArgs(val url: String, val title: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewArgs {
            val url = requireNotNull(bundle.getString("url")) { "Required argument \"url\" is missing." }
            return WebViewArgs(url, bundle.getString("title").orEmpty())
        }
    }
}
