package billing

import app.binding.bindingContextOf
import components.json.JsonSupport
import app.user.UserDataStore
import javax.inject.Provider
import app.ext.computeSubscriptionEndTime
import app.ext.getLocalizedPeriodText
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import logging.AppLogger
import network.ApiResponse
import network.ResponseHandler
import network.UserService
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.Entitlements
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.model.content.CompactResponse
import tv.accedo.one.core.model.personalisation.MultiSelectComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * Repository for managing user-related operations, including profile management,
 * favorites, and playback progress.
 *
 * This class coordinates between the remote API and the local [UserDataStore].
 *
 * @property userService The service used for API communication.
 * @property userDataStore Local storage for user-specific data.
 * @property authRepository Repository for handling authentication tokens.
 * @property responseHandler Utility for wrapping API responses.
 * @property iapPlugin Plugin for handling in-app purchases, used for fetching subscription details.
 */
class UserRepository(
    private val userService: UserService,
    private val userDataStore: UserDataStore,
    private val authRepository: AuthRepository,
    private val responseHandler: ResponseHandler,
    private val iapPlugin: Provider<IapPlugin>
) {

    /**
     * Adds an item to the user's favorites.
     *
     * This function performs a network request to update the favorite status remotely
     * and updates the local cache (DataStore) upon success.
     *
     * @param id The unique identifier of the item to favorite.
     * @param type The type of the item.
     * @return An [ApiResponse] containing `true` if successful, or an error response.
     */
    suspend fun addFavorite(id: String, type: String): ApiResponse<Boolean> {
        // The local cache is updated only after the remote call returns without throwing, so a
        // failed request leaves the cached favorites unchanged.
        try {
            val bearer = authRepository.getToken()
            val params = buildJsonObject {
                put("id", id)
                put("type", type)
            }
            userService.addFavorite(token = "Bearer $bearer", request = params)
            addFavoriteLocally(id)
            return responseHandler.success(true)
        } catch (err: Exception) {
            AppLogger.error(err)
            // Any failure, including one from the local update, clears the whole binding context
            // before the error is returned.
            BindingContextHolder.context.clear()
            return responseHandler.error(err)
        }
    }

    /**
     * Local helper to update the cached favorite IDs list by adding an ID.
     *
     * @param id The ID to add to the local favorites list.
     */
    suspend fun addFavoriteLocally(id: String) {
        val favoriteIds = userDataStore.currentUserState.favoriteItemIds
        // The ID is appended only when absent, so repeated calls never create duplicates; existing
        // order is kept and the new ID goes last.
        if (favoriteIds.contains(id) != true) {
            val newList = mutableListOf<String>().apply {
                addAll(favoriteIds)
                add(id)
            }
            userDataStore.setFavoriteItemIds(newList)
        }
    }

    /**
     * Deletes the current user's data from the server.
     *
     * @return An [ApiResponse] containing `true` if successful, or an error response.
     */
    suspend fun deleteUser(): ApiResponse<Boolean> {
        try {
            val bearer = authRepository.getToken()
            userService.deleteUser(token = "Bearer $bearer")
            return responseHandler.success(true)
        } catch (err: Exception) {
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches the user's profile from the server and updates the local DataStore and BindingContext.
     *
     * This refreshes the user's personal details, subscription entitlements, and preferences.
     *
     * @return An [ApiResponse] containing the [ProfileComponent] with the user's profile details.
     */
    suspend fun getProfile(): ApiResponse<ProfileComponent> {
        try {
            val bearer = authRepository.getToken()
            val profileComponent = userService.getProfile(token = "Bearer $bearer")

            userDataStore.setProfile(
                userId = profileComponent.userId,
                email = profileComponent.profile.email.orEmpty(),
                profile = profileComponent.profile
            )
            userDataStore.setEntitlement(profileComponent.entitlements)

            // Update context with an empty subscription first
            BindingContextHolder.context.update(
                bindingContextOf(
                    key = "user",
                    value = mapOf("subscription" to null)
                )
            )

            // Fetch subscription details and update context with full data
            val subscriptionMap = getSubscriptionMap(profileComponent.entitlements)

            // The single map is exposed both as "subscription" and as a one-element
            // "subscriptions" list; when no purchase is found, the list is empty.
            BindingContextHolder.context.update(
                bindingContextOf(
                    key = "user",
                    value = mapOf(
                        "profile" to profileComponent.profile,
                        "subscription" to subscriptionMap,
                        "subscriptions" to listOfNotNull(subscriptionMap)
                    )
                )
            )

            // A subscription lookup failure never reaches this point as an error, because
            // getSubscriptionMap returns null instead of throwing.
            return responseHandler.success(profileComponent)
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches and formats the details of the user's latest purchase.
     *
     * This combines the latest purchase with product details from the billing plugin.
     *
     * @param entitlements The user's entitlements; not used by this function.
     * @return A [Map] of subscription attributes (sku, name, cost, renewal date, etc.), or null if none found.
     */
    suspend fun getSubscriptionMap(entitlements: Entitlements): Map<String, Any?>? {
        try {
            // Returns before touching the IAP plugin when the stored user state reports no
            // subscriptions.
            if (userDataStore.currentUserState.entitlements.subscriptions.isEmpty()) return null
            // A missing plugin throws here, and the catch below turns that into a null result.
            val iapPlugin = iapPlugin.get()
                ?: throw IapPlugin.IapException(
                    IapPlugin.IapException.Reason.IAP_PLUGIN_UNAVAILABLE,
                    "IAP plugin not initialized, ignoring get latest purchase."
                )

            // Picks the purchase with the highest purchaseTime; an empty purchase list yields
            // null.
            val latestPurchase = iapPlugin.getLatestPurchases()
                .maxByOrNull { it.purchaseTime } ?: return null

            // A purchase without SKUs yields null, and only the first product detail returned for
            // them is used.
            val planSku = (latestPurchase.skus ?: return null)
            val sku = iapPlugin.getProductDetails(planSku).firstOrNull() ?: return null

            // Both times are divided by 1000 before being exposed; with integer values, 90500
            // becomes 90.
            return mapOf<String, Any?>(
                "sku" to sku.sku,
                "name" to sku.name,
                "cost" to sku.cost,
                "isAcknowledged" to latestPurchase.isAcknowledged,
                "productType" to sku.productType,
                "subscriptionPeriod" to sku.getLocalizedPeriodText(),
                "isAutoRenewing" to latestPurchase.isAutoRenewing,
                "purchaseTime" to latestPurchase.purchaseTime / 1000,
                "renewalDate" to latestPurchase.computeSubscriptionEndTime(sku) / 1000
            )
        } catch (err: Exception) {
            // Every failure is logged and collapsed to null, so callers cannot tell an error from
            // having no subscription.
            AppLogger.error(err)
            return null
        }
    }

    /**
     * Fetches user preferences from the profile.
     *
     * @return An [ApiResponse] containing the map of user preferences.
     */
    suspend fun getUserPreferences(): ApiResponse<Map<String, Any>> {
        try {
            val bearer = authRepository.getToken()
            val profileComponent = userService.getProfile(token = "Bearer $bearer")
            return responseHandler.success(profileComponent.profile.preferences)
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches the multi-select component used for user preferences settings.
     *
     * @return An [ApiResponse] containing the [MultiSelectComponent].
     */
    suspend fun getUserPreferencesComponent(): ApiResponse<MultiSelectComponent> {
        try {
            val bearer = authRepository.getToken()
            val response = userService.getUserPreferencesComponent(token = "Bearer $bearer")

            // Takes the first "display" entry whose "variant" is "multi_select". A non-array
            // "display" or a non-object entry throws and is reported through the catch below.
            response["display"]?.jsonArray?.firstOrNull {
                it.jsonObject["variant"]?.jsonPrimitive?.contentOrNull == "multi_select"
            }?.let {
                // The return inside let exits the function, so the run branch executes only when
                // no matching entry exists.
                return responseHandler.success(
                    JsonSupport.json().decodeFromJsonElement<MultiSelectComponent>(it)
                )
            } ?: run {
                AppLogger.warn("No multi_select component found in the response: $response")
                return responseHandler.error(Exception("No multi_select component found in the response."))
            }
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches the latest list of user favorites from the server and refreshes the local cache.
     *
     * @return An [ApiResponse] containing a [CompactResponse] of favorites.
     */
    suspend fun refreshFavorites(): ApiResponse<CompactResponse> {
        try {
            val bearer = authRepository.getToken()
            val favoritesResponse = userService.getFavorites(token = "Bearer $bearer")
            // Replaces the whole cached list with the server's IDs in server order, dropping any
            // local-only entries.
            userDataStore.setFavoriteItemIds(favoritesResponse.data.map { it.objectId })
            return responseHandler.success(favoritesResponse)
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches the latest playback progress from the server and refreshes the local cache.
     *
     * @return An [ApiResponse] containing a [CompactResponse] of playback progress items.
     */
    suspend fun refreshPlaybackProgress(): ApiResponse<CompactResponse> {
        try {
            val bearer = authRepository.getToken()
            val response = userService.getPlaybackProgress(token = "Bearer $bearer")
            // If the server repeats an objectId, the last entry's progress wins in the map.
            userDataStore.setPlaybackProgress(
                response.data.associate { it.objectId to it.watched.progress }
            )
            return responseHandler.success(response)
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Removes an item from the user's favorites.
     *
     * @param id The unique identifier of the item.
     * @param type The type of the item.
     * @return An [ApiResponse] containing `true` if successful.
     */
    suspend fun removeFavorite(id: String, type: String): ApiResponse<Boolean> {
        try {
            val bearer = authRepository.getToken()
            val params = buildJsonObject {
                put("id", id)
                put("type", type)
            }
            userService.removeFavorite(token = "Bearer $bearer", request = params)
            // As with adding, the cache changes only after the remote removal succeeds.
            removeFavoriteLocally(id)
            return responseHandler.success(true)
        } catch (err: Exception) {
            AppLogger.error(err)
            BindingContextHolder.context.clear()
            return responseHandler.error(err)
        }
    }

    /**
     * Local helper to remove an ID from the cached favorite list.
     *
     * @param id The ID to remove.
     */
    suspend fun removeFavoriteLocally(id: String) {
        val favoriteIds = userDataStore.currentUserState.favoriteItemIds
        // Removes every occurrence of the ID. An absent ID still rewrites the unchanged list.
        val newList = favoriteIds.filter { it != id }
        userDataStore.setFavoriteItemIds(newList)
    }

    /**
     * Saves updated user preferences to the server.
     *
     * @param data A map where keys are preference categories and values are lists of selected options.
     * @return An [ApiResponse] containing `true` if successful.
     */
    suspend fun saveUserPreferences(data: HashMap<String, List<String>>): ApiResponse<Boolean> {
        try {
            val prefJson = buildJsonObject {
                // Each key becomes a JSON array of its options. An empty list gives [], and an
                // empty map sends {}.
                data.forEach { (key, value) ->
                    put(key, buildJsonArray {
                        value.forEach { item ->
                            add(item)
                        }
                    })
                }
            }

            val bearer = authRepository.getToken()
            userService.savePreferences(bearer = "Bearer $bearer", request = prefJson)
            // The prompt is dismissed only after the save call returns without throwing.
            userDataStore.dismissPreferencesPrompt()
            // getProfile catches its own errors and returns them as an ApiResponse that is ignored
            // here, so a failed refresh still reports the save as successful.
            getProfile()
            return responseHandler.success(true)
        } catch (err: Exception) {
            AppLogger.error(err)
            return responseHandler.error(err)
        }
    }

    /**
     * Fetches the signed-in user's profile, favorites and playback progress after a sign-in.
     *
     * @return An [ApiResponse] containing `true` when all three arrived, or the first error.
     */
    suspend fun syncUserData(): ApiResponse<Boolean> {
        listOf(getProfile(), refreshFavorites(), refreshPlaybackProgress()).forEach {
            if (it is ApiResponse.Error) return ApiResponse.Error(it.code, it.message, it.cause)
        }
        return responseHandler.success(true)
    }

    /**
     * Signs the user out: the server drops the session, and the local user data is cleared even
     * when the server can't be reached.
     */
    suspend fun logout() {
        try {
            userService.logout(token = "Bearer ${authRepository.getToken()}")
        } catch (err: Exception) {
            AppLogger.error(err)
        }
        userDataStore.clear()
        // The user's values are updated, not replaced, so the signed-out user's subscription goes here.
        BindingContextHolder.context.update(bindingContextOf("user", mapOf("subscription" to null, "subscriptions" to emptyList<Any>())))
    }
}
