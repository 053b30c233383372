/*
 * Stores the signed-in user's data and per-item playback progress in two private SharedPreferences
 * files, and republishes the user data as state flows and a binding context. Each user-facing
 * setter takes the mutex, writes to userPrefs and then calls readPreferences. That call rebuilds
 * UserState from storage, derives the auth state, pushes "user" and "tve" maps to
 * BindingContextHolder and then sets both flows. The first load is launched from init, so the
 * flows keep their defaults until it finishes. Object values are stored as JSON strings through
 * the read and write extensions, which serialize on Dispatchers.IO.
 */
package app.user

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.ext.createIsoDateFormat
import app.ext.currentProcessName
import app.binding.bindingContextOf
import components.json.JsonSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.serializer
import java.util.UUID
import kotlin.reflect.typeOf
import logging.AppLogger
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.Entitlements
import tv.accedo.one.core.model.Profile
import tv.accedo.one.core.model.Subscription
import tv.accedo.one.core.model.components.AuthResponse
import tv.accedo.one.core.model.content.PlaybackDescriptor

class UserDataStore(application: Application) {

    companion object {
        private const val USER_ID = "userId"
        private const val USER_EMAIL = "userEmail"
        private const val MVPD_ID = "mvpdId"
        private const val MVPD_NAME = "mvpdName"
        private const val MVPD_LOGO_URL = "mvpdLogoUrl"
        private const val AUTH_TOKEN = "authToken"
        private const val REFRESH_TOKEN = "refreshToken"
        private const val EXPIRATION = "expiration"
        private const val ENTITLEMENTS = "entitlements"
        private const val PROFILE = "profile"
        private const val FAVORITE_ITEM_IDS = "favoriteItemIds"
        private const val PREFERENCES_PROMPT = "preferencesPrompt"
        private const val PREVIOUS_USER_ID = "previousUserId"
    }

    /**
     * User data and progress live in separate files, so each can be cleared or edited without
     * touching the other.
     */
    private val userPrefs = application.getSharedPreferences("${application.packageName}:user", Context.MODE_PRIVATE)
    private val progressPrefs = application.getSharedPreferences("${application.packageName}:progress", Context.MODE_PRIVATE)
    private val mutex = Mutex()

    /**
     * Resolved on first use, which is the first session id built.
     */
    private val sessionPrefix by lazy { application.currentProcessName }

    private val dateFormat = createIsoDateFormat()

    /**
     * Holds a default UserState until the initial readPreferences in init completes.
     */
    private val userState = MutableStateFlow(UserState())

    val userStateFlow: StateFlow<UserState> get() = userState
    val currentUserState: UserState get() = userStateFlow.value

    private val authState = MutableStateFlow(AuthState.LOGGED_OUT)

    val authStateFlow: StateFlow<AuthState> get() = authState
    val currentAuthState: AuthState get() = authStateFlow.value

    val isLoggedIn get() = currentAuthState == AuthState.LOGGED_IN

    init {
        // Runs asynchronously, so early readers see the defaults and LOGGED_OUT. The mutex keeps
        // this load from interleaving with any setter.
        GlobalScope.launch { mutex.withLock { readPreferences() } }
    }

    suspend fun getPlaybackProgress(id: String): PlaybackDescriptor.Watched.Progress? =
        progressPrefs.read<PlaybackDescriptor.Watched.Progress>(id)

    /**
     * Not under the mutex and no readPreferences call: progress is not part of UserState or the
     * binding context.
     */
    suspend fun setPlaybackProgress(id: String, value: PlaybackDescriptor.Watched.Progress) {
        progressPrefs.edit { write(id, value) }
    }

    /**
     * One editor for the whole map, so all entries are applied together.
     */
    suspend fun setPlaybackProgress(map: Map<String, PlaybackDescriptor.Watched.Progress>) {
        progressPrefs.edit {
            for ((key, value) in map) {
                write(key, value)
            }
        }
    }

    /**
     * Holds the userId captured by clear(); it is "" if clear() has never run.
     */
    fun getPreviousUserId() = userPrefs.getString(PREVIOUS_USER_ID, "")

    /**
     * Builds a value like "<process name>-<random UUID>". readPreferences calls this on every
     * rebuild, so the bound sessionId changes with every state change.
     */
    fun createSessionId() = "$sessionPrefix-${UUID.randomUUID()}"

    fun getSubscriptions(): List<Subscription> = currentUserState.entitlements.subscriptions

    /**
     * The previous user id comes from the in-memory state, not from storage. For example, with
     * userId "u1", userPrefs afterwards holds only previousUserId="u1", and the rebuild yields
     * empty strings and LOGGED_OUT.
     */
    suspend fun clear() = mutex.withLock {
        val previousUser = currentUserState.userId
        userPrefs.edit {
            clear()
            putString(PREVIOUS_USER_ID, previousUser)
        }
        progressPrefs.edit { clear() }
        readPreferences()
    }

    /**
     * Only principal, token, expiration and prompt keys are written; email, profile, entitlements
     * and favorites from earlier calls remain. A null mvpd field passed to putString removes that
     * key, so it reads back as "".
     */
    suspend fun setUser(authResponse: AuthResponse) = mutex.withLock {
        userPrefs.edit {
            putString(USER_ID, authResponse.principal.userId)
            putString(MVPD_ID, authResponse.principal.mvpd?.id)
            putString(MVPD_NAME, authResponse.principal.mvpd?.name)
            putString(MVPD_LOGO_URL, authResponse.principal.mvpd?.logoUrl)
            putString(AUTH_TOKEN, authResponse.token)
            putString(REFRESH_TOKEN, authResponse.refreshToken)
            putLong(
                EXPIRATION,
                try {
                    // An unparseable or null expiration is stored as 0L rather than failing the
                    // login.
                    dateFormat.parse(authResponse.expiration)?.time ?: 0L
                } catch (e: Exception) {
                    0L
                }
            )
            putBoolean(PREFERENCES_PROMPT, authResponse.preferences.prompt)
        }
        readPreferences()
    }

    /**
     * Removing USER_ID and REFRESH_TOKEN makes readPreferences derive LOGGED_OUT even though an
     * auth token is now stored.
     */
    suspend fun setAnonymousUser(token: String) = mutex.withLock {
        userPrefs.edit {
            remove(USER_ID)
            remove(USER_EMAIL)
            remove(REFRESH_TOKEN)
            remove(EXPIRATION)
            putString(AUTH_TOKEN, token)
        }
        readPreferences()
    }

    /**
     * Leaves tokens untouched, so this alone does not change the auth state unless tokens were
     * already present.
     */
    suspend fun setProfile(userId: String, email: String, profile: Profile) = mutex.withLock {
        userPrefs.edit {
            putString(USER_ID, userId)
            putString(USER_EMAIL, email)
            write(PROFILE, profile)
        }
        readPreferences()
    }

    suspend fun setEntitlement(entitlements: Entitlements) = mutex.withLock {
        userPrefs.edit {
            write(ENTITLEMENTS, entitlements)
        }
        readPreferences()
    }

    suspend fun dismissPreferencesPrompt() {
        mutex.withLock {
            userPrefs.edit { putBoolean(PREFERENCES_PROMPT, false) }
            readPreferences()
        }
    }

    suspend fun setFavoriteItemIds(ids: List<String>) = mutex.withLock {
        // Converting to a set drops duplicates and order; it reads back as a list in the set's
        // iteration order.
        userPrefs.edit { putStringSet(FAVORITE_ITEM_IDS, ids.toSet()) }
        readPreferences()
    }

    /**
     * Callers hold the mutex, so only one rebuild runs at a time. Keys that are missing or
     * undecodable fall back to empty strings, 0L, false or default objects.
     */
    private suspend fun readPreferences() {
        val userId = userPrefs.getString(USER_ID, "") ?: ""
        val userEmail = userPrefs.getString(USER_EMAIL, "") ?: ""
        val entitlements = userPrefs.read<Entitlements>(ENTITLEMENTS) ?: Entitlements()
        val profile = userPrefs.read<Profile>(PROFILE) ?: Profile()
        val mvpdId = userPrefs.getString(MVPD_ID, "") ?: ""
        val mvpdName = userPrefs.getString(MVPD_NAME, "") ?: ""
        val mvpdLogoUrl = userPrefs.getString(MVPD_LOGO_URL, "") ?: ""
        val authToken = userPrefs.getString(AUTH_TOKEN, "") ?: ""
        val refreshToken = userPrefs.getString(REFRESH_TOKEN, "") ?: ""
        val expiration = userPrefs.getLong(EXPIRATION, 0L)
        val favoriteItemIds = userPrefs.getStringSet(FAVORITE_ITEM_IDS, emptySet()) ?: emptySet()
        val preferencesPrompt = userPrefs.getBoolean(PREFERENCES_PROMPT, false)

        val newUserState = UserState(
            userId = userId,
            email = userEmail,
            authToken = authToken,
            refreshToken = refreshToken,
            expiration = expiration,
            favoriteItemIds = favoriteItemIds.toList(),
            entitlements = entitlements,
            preferencesPrompt = preferencesPrompt
        )

        // All three values are required. For example, an anonymous session with only an auth token
        // is LOGGED_OUT.
        val authState = if (userId.isNotEmpty() && refreshToken.isNotEmpty() && authToken.isNotEmpty()) AuthState.LOGGED_IN else AuthState.LOGGED_OUT

        // The binding context is updated before the flows, so flow collectors observe an
        // already-updated context. isEntitled is true when any entitlement tag is granted.
        BindingContextHolder.context.update(
            bindingContextOf(
                bindingContextOf(
                    "user",
                    mapOf(
                        "id" to userId,
                        "email" to userEmail,
                        "isEntitled" to entitlements.grantedEntitlementTags.isNotEmpty(),
                        "isLoggedIn" to (authState == AuthState.LOGGED_IN),
                        "favoriteItemIds" to newUserState.favoriteItemIds,
                        "sessionId" to createSessionId(),
                        "entitlements" to entitlements,
                        "profile" to profile
                    )
                ),
                bindingContextOf(
                    "tve",
                    mapOf(
                        "mvpd" to mapOf(
                            "id" to mvpdId,
                            "name" to mvpdName,
                            "logoUrl" to mvpdLogoUrl
                        )
                    )
                )
            )
        )

        // Profile and MVPD data reach only the binding context; UserState does not carry them.
        this.userState.value = newUserState
        this.authState.value = authState
    }
}

// Reads a JSON-serialized value; a value that cannot be decoded is logged and its key removed.
private suspend inline fun <reified T> SharedPreferences.read(key: String, defaultValue: T? = null): T? =
    withContext(Dispatchers.IO) {
        // The runtime type drives the serializer lookup and also appears in the warning message.
        val type = typeOf<T>()
        try {
            val string = getString(key, null)
            if (string != null) {
                // The cast is unchecked; the decoded value is trusted to match T.
                JsonSupport.json().decodeFromString(serializer(type), string) as T
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            AppLogger.warn(e, "Unable to READ '$type' from SharedPreference key '$key'. Deleting key.")
            // Removes the undecodable entry with apply(), so later reads return the default
            // without logging again.
            edit().remove(key).apply()
            defaultValue
        }
    }

/**
 * Only records the JSON string on the editor; the surrounding edit block applies it.
 */
private suspend inline fun <reified T> SharedPreferences.Editor.write(key: String, value: T): SharedPreferences.Editor {
    val json = withContext(Dispatchers.IO) {
        JsonSupport.json().encodeToString(serializer(typeOf<T>()), value)
    }
    return putString(key, json)
}
