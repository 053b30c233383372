package tracks

import android.content.Context

/**
 * The audio and subtitle tracks that the user chose last, kept in the app's settings so that
 * later playbacks pick the same ones: each as its id, language and shown text ("" when none).
 */
class TrackSelector(context: Context) {
    private val preferences = context.getSharedPreferences("${context.packageName}:preferences", Context.MODE_PRIVATE)

    fun audioSelection(): Triple<String, String, String> = selection("audio")

    fun subtitleSelection(): Triple<String, String, String> = selection("subtitle")

    fun setAudioTrack(id: String, language: String, displayText: String) = save("audio", id, language, displayText)

    fun setSubtitleTrack(id: String, language: String, displayText: String) = save("subtitle", id, language, displayText)

    fun clearAudioTrack() = save("audio", "", "", "")

    fun clearSubtitleTrack() = save("subtitle", "", "", "")

    private fun selection(type: String) = Triple(
        preferences.getString("${type}_track_id", "").orEmpty(),
        preferences.getString("${type}_track_language", "").orEmpty(),
        preferences.getString("${type}_track_text", "").orEmpty(),
    )

    private fun save(type: String, id: String, language: String, displayText: String) {
        preferences.edit()
            .putString("${type}_track_id", id)
            .putString("${type}_track_language", language)
            .putString("${type}_track_text", displayText)
            .apply()
    }
}
