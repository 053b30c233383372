package app.user

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The user's app settings, kept in shared preferences.
 */
class PreferencesDataStore(application: Application) {
    val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("${application.packageName}:preferences", Context.MODE_PRIVATE)

    /** "" until a language has been chosen or resolved. */
    fun savedLocale(): String = sharedPreferences.getString(KEY_LOCALE, "") ?: ""

    fun saveLocale(locale: String) {
        sharedPreferences.edit().putString(KEY_LOCALE, locale).apply()
    }

    companion object {
        const val KEY_LOCALE = "user_preferred_language"
    }
}
