package app.ext

import android.util.Base64
import java.security.MessageDigest
import java.util.Locale
import kotlin.random.Random
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.Theme

val CAMEL_BOUNDARY_REGEX = "(?<=[a-zA-Z])[A-Z]".toRegex()
val UNDERSCORE_REGEX = "_[a-zA-Z]".toRegex()

val LOCALE_TAG_REGEX = "^[a-zA-Z]{2}[-_][a-zA-Z]{2}$".toRegex()

/**
 * Determine the key to use when decorating the Icon Assets.
 */
fun String.withIconStyle(iconStyle: Theme.IconType = navigationIconStyle()): String {
    // Keys with a style marker are cut at the last underscore, so "home_fill" becomes "home" (and
    // "menu_home_fill" becomes "menu_home"); other keys are kept whole.
    val iconKey =
            if (contains("_fill") or contains("_outline") or contains("_modern"))
                substring(0, lastIndexOf("_"))
            else this
    return "$iconKey${iconStyle.suffix}"
}

private fun navigationIconStyle(): Theme.IconType {
    val context = BindingContextHolder.bindingContext
    val key = "theme.icon.navigation.style"
    // A key starting with a template marker is resolved before it is used as a lookup path
    val path = if (key.startsWith("{{")) context.resolve(key) else key
    // Falls back to FILL when the path is missing or holds something other than an IconType.
    return context.valueAt(path) as? Theme.IconType ?: Theme.IconType.FILL
}

fun String.base64Encode(flags: Int): String =
        String(Base64.encode(toByteArray(), flags))

fun String.matchesLocaleTag() =
        LOCALE_TAG_REGEX.matches(this)

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(this.toByteArray())
    // Each byte becomes two lowercase hex digits, giving a 32-character digest.
    return md.digest().joinToString("") { "%02x".format(it) }
}

fun String.removeSubstring(subStringToRemove: String): String {
    return replace(subStringToRemove, "")
}

fun String?.parseIntOr(i: Int): Int {
    return this?.toIntOrNull() ?: i
}

/**
 * Only "-" splits, so "en-US" gives language "en" and country "US", and "en" gives an empty
 * country.
 */
fun String.toLocale(): Locale = split("-").let { Locale(it[0], it.getOrNull(1) ?: "") }

/**
 * The hashCode seed makes the same string always give the same color, in 1..0xFFFFFE with a zero
 * alpha byte.
 */
fun String.stringToColor(): Int = Random(this.hashCode()).nextInt(1, 0x00FFFFFF)

fun String.localize(bindingContext: BindingContext = BindingContextHolder.bindingContext): String
        = bindingContext.translate(this)
