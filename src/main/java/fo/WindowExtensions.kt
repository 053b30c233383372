package fo

import android.os.Build
import android.view.Window
import com.hallmarkchannel.awe.R
import app.ext.color
import app.ext.isDark
import androidx.core.view.WindowInsetsControllerCompat

fun Window.applyBarColors() =
    applyStatusBarColor(context.color(R.color.navigationBarOpaqueBackground)).run {
        applyNavigationBarColor(context.color(R.color.menuOpaqueBackground))
    }

// Without support for switching the bar appearance, the color is only applied when isDark is true.
fun Window.applyNavigationBarColor(color: Int) {
    val light = !color.isDark()
    when {
        // From API 26 the color is always applied, and the isDark result sets the bar appearance
        // through WindowInsetsControllerCompat.
        Build.VERSION.SDK_INT >= 26 -> {
            navigationBarColor = color
            WindowInsetsControllerCompat(this, decorView).setAppearanceLightNavigationBars(light)
        }
        !light -> navigationBarColor = color
    }
}

// Without support for switching the bar appearance, the color is only applied when isDark is true.
fun Window.applyStatusBarColor(color: Int) {
    val light = !color.isDark()
    when {
        // From API 23 the color is always applied, and the isDark result sets the status bar
        // appearance.
        Build.VERSION.SDK_INT >= 23 -> {
            statusBarColor = color
            WindowInsetsControllerCompat(this, decorView).setAppearanceLightStatusBars(light)
        }
        !light -> statusBarColor = color
    }
}
