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

    fun getBoolean(key: String, default: Boolean): Boolean = sharedPreferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    /** The stored value of a setting, or [default] when none is stored. */
    fun getValue(key: String, default: Any?): Any? = sharedPreferences.all[key] ?: default

    /** Stores a setting's value: a Boolean, a number or, for anything else, its text. */
    fun putValue(key: String, value: Any?) {
        sharedPreferences.edit().apply {
            when (value) {
                null -> remove(key)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    /** The version of the terms that the user agreed to; "" when none. */
    fun termsAndConditionsVersion(): String = sharedPreferences.getString(KEY_TERMS_VERSION, "") ?: ""

    fun saveTermsAndConditionsVersion(version: String) {
        sharedPreferences.edit().putString(KEY_TERMS_VERSION, version).apply()
    }

    companion object {
        const val KEY_LOCALE = "user_preferred_language"
        const val KEY_TERMS_VERSION = "terms_and_conditions_version"
    }
}
