package fo

import android.os.Build
import android.view.Window
import com.hallmarkchannel.awe.R
import app.ext.color
import app.ext.isDark
import app.view.util.y1_2

fun Window.applyBarColors() =
    applyStatusBarColor(context.color(R.color.navigationBarOpaqueBackground)).run {
        applyNavigationBarColor(context.color(R.color.menuOpaqueBackground))
    }

// Without support for switching the bar appearance, the color is only applied when isDark is false.
fun Window.applyNavigationBarColor(color: Int) {
    val light = isDark(color)
    when {
        // From API 26 the color is always applied, and the isDark result sets the bar appearance
        // through y1_2.
        Build.VERSION.SDK_INT >= 26 -> {
            navigationBarColor = color
            y1_2(this, decorView).b(light)
        }
        !light -> navigationBarColor = color
    }
}

// Without support for switching the bar appearance, the color is only applied when isDark is false.
fun Window.applyStatusBarColor(color: Int) {
    val light = isDark(color)
    when {
        // From API 23 the color is always applied, and the isDark result sets the status bar
        // appearance.
        Build.VERSION.SDK_INT >= 23 -> {
            statusBarColor = color
            y1_2(this, decorView).c(light)
        }
        !light -> statusBarColor = color
    }
}
