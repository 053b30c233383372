package app.user

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The user's app settings, kept in shared preferences.
 */
class PreferencesDataStore(private val application: Application) {
    val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("${application.packageName}:preferences", Context.MODE_PRIVATE)

    /** "" until a language has been chosen or resolved. */
    fun savedLocale(): String = sharedPreferences.getString(KEY_LOCALE, "") ?: ""

    fun saveLocale(locale: String) {
        sharedPreferences.edit().putString(KEY_LOCALE, locale).apply()
    }

    fun primaryPreferences(): SharedPreferences = sharedPreferences

    /** The app's default preferences, shared with the libraries it hosts (consent platforms keep the IAB strings there). */
    fun secondaryPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    fun contains(key: String): Boolean = sharedPreferences.contains(key)

    fun getBoolean(key: String, default: Boolean): Boolean = sharedPreferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        const val KEY_LOCALE = "user_preferred_language"
    }
}
