/*
 * Robolectric tests of image loading against the test backend, which starts once before both
 * tests. One test waits for an item's text and then for a blue corner pixel in some image, and
 * checks for a cache file under Glide's cache directory. The other asks ResourceLoader for an
 * image that the backend lacks and waits for the failure callback.
 */
package tv.accedo.one.dynamicui.imageloader

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.factory.ImageComponentView
import com.bumptech.glide.Glide
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend
import tv.accedo.one.core.imageloader.ResourceLoader

@RunWith(RobolectricTestRunner::class)
class ImageLoadingTest {

    /**
     * Walks the view tree depth first, keeping only ImageComponentView instances and searching
     * each ViewGroup's children in index order; any other view gives an empty list.
     */
    private fun images(view: View): List<ImageView> = when (view) {
        is ImageComponentView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A TransitionDrawable is read from its last layer, the drawable it ends on; any other
     * drawable, or null, gives a null bitmap.
     */
    private fun Drawable?.bitmap() = when (this) {
        is BitmapDrawable -> bitmap
        is TransitionDrawable -> (getDrawable(numberOfLayers - 1) as? BitmapDrawable)?.bitmap
        else -> null
    }

    @Test
    fun anItemsImageIsFetchedFromTheBackendThroughTheAppsGlideModule() {
        val activity = LauncherTest.launch()
        TestBackend.idleUntil { "Movie 1" in TestBackend.shownTexts(activity) }
        // The stand-in's movie image, a solid blue, in place of the placeholder: fetched by the
        // module's HTTP client, which keeps it in its cache.
        val movieBlue = Color.rgb(30, 90, 168)
        TestBackend.idleUntil { images(activity.window.decorView).any { it.drawable.bitmap()?.getPixel(0, 0) == movieBlue } }
        val cache = File(Glide.get(activity).context.cacheDir, "OkHttpGlide")
        // An empty or missing directory makes list() return nothing, so the assertion fails rather
        // than throwing.
        assertTrue(cache.list().orEmpty().any { it.endsWith(".1") })
    }

    @Test
    fun anImageThatTheBackendLacksReportsTheFailure() {
        val activity = LauncherTest.launch()
        val view = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(160, 90) }
        var failed = false
        // Nothing is asserted after this; the test rests on idleUntil waiting until the failure
        // callback has set the flag.
        ResourceLoader.load(view, System.getProperty(AppGraph.API_URL_PROPERTY) + "images/none.png", { }, { failed = true })
        TestBackend.idleUntil { failed }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
