package config

/** The app's configured values as views read them, e.g. colours of the theme by name. */
interface ConfigHolder {
    fun getColor(name: String): Int

    /** The colour of a colour resource, as the theme sets it. */
    fun color(@androidx.annotation.ColorRes res: Int): Int
}
