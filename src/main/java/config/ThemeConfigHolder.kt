package config

import android.content.Context
import app.ext.color

/** The config's theme colours, over the app's colour resources of the same names. */
class ThemeConfigHolder(private val context: Context) : ConfigHolder {
    override fun getColor(name: String): Int =
        color(context.resources.getIdentifier(name, "color", context.packageName))

    override fun color(res: Int): Int = context.color(res)
}
