package app.ext

import android.content.Context
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import logging.AppLogger
import tv.accedo.one.core.plugins.interfaces.ConsentAware

/** The asset that holds a plugin's properties when its config entry gives none. */
const val DefaultPropertiesPath = "default_properties.json"

/** Reads a plugin's properties. */
object PropertiesLoader {
    /** The properties of the plugin's config entry, or else those in the defaults asset. */
    fun <T> load(format: Json, context: Context, deserializer: DeserializationStrategy<T>, propertiesPath: JsonElement?, defaultsPath: String): T =
        propertiesPath?.let { format.decodeFromJsonElement(deserializer, it) }
            ?: format.decodeFromString(deserializer, ContextUtils.readBuildtimeConfig(context, defaultsPath))
}

/** Logs the consent that a plugin has just been given. */
fun ConsentAware.notifyChanged() = AppLogger.info("${javaClass.simpleName}: consent state is now $consentState")
