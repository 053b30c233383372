package tv.accedo.one.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the backend stand-in and the app from its launcher activity, prints the texts
 * that the screen shows and saves a screenshot (README: `mvn test -Dtest=AppStart`). Not a test:
 * surefire leaves it out of the default run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = LauncherTest.launch()
        val end = System.currentTimeMillis() + System.getProperty("start.wait", "5000").toLong()
        while (System.currentTimeMillis() < end) TestBackend.idle(10)
        val root = activity.window.decorView
        println("== The screen shows:")
        TestBackend.shownTexts(activity).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // A first frame, as a screen draws before anyone looks: transitions that start with it
        // (an image's cross-fade in) have ended by the frame that is saved.
        root.draw(Canvas(bitmap))
        TestBackend.idle(500)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/start.png")).absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: $file")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
