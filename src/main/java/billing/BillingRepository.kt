/*
 * Connects the app to the backend billing endpoints and to the store plugin. Products, validation
 * and restore requests each send a bearer token from authRepository, and their results or
 * exceptions are wrapped by responseHandler into an ApiResponse instead of being thrown. Purchases
 * are turned into provider-specific JSON by buildPurchaseJson, which both validation and restore
 * share. validateAndAcknowledge validates with the backend, then acknowledges through the lazily
 * created plugin, clears the pending order id and always syncs user data before it rethrows any
 * failure. validatePastPurchases feeds each unacknowledged purchase from the plugin into
 * validateAndAcknowledge.
 */
package billing

import android.app.Application
import app.ext.nullIfEmpty
import app.user.BillingDataStore
import app.user.UserDataStore
import debug.DebugSettings
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import logging.AppLogger
import network.ApiResponse
import network.IapService
import network.ResponseHandler
import network.ResponseUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import tv.accedo.one.core.model.ProductCatalog
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException
import tv.accedo.one.core.plugins.interfaces.IapPlugin.OnePurchase
import tv.accedo.one.core.plugins.interfaces.IapPlugin.OneSkuType

/**
 * Repository responsible for all billing operations:
 * product fetching, purchase validation, restore, and acknowledgement.
 */
class BillingRepository(
    private val application: Application,
    private val iapService: IapService,
    private val iapPluginProvider: Provider<IapPlugin>,
    private val billingDataStore: BillingDataStore,
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val userDataStore: UserDataStore,
    private val responseHandler: ResponseHandler,
) {
    /** Lazily retrieves the IAP plugin only when first accessed. */
    private val pluginLazy: Lazy<IapPlugin?> = lazy<IapPlugin?> { iapPluginProvider.get() }

    /** Returns the IAP plugin or null if not available. */
    fun getPlugin(): IapPlugin? = pluginLazy.value

    /**
     * Fetches available store products for the given purchase provider.
     *
     * @param purchaseProvider The purchase provider id ("google" or "amazon").
     * @param entitlementsToBuy Optional list of entitlement IDs.
     * @return [ApiResponse] wrapping the [ProductCatalog].
     */
    suspend fun getProducts(
        purchaseProvider: String,
        entitlementsToBuy: List<String>?
    ): ApiResponse<ProductCatalog> {
        // Any Exception from getting the token or from the service call is logged and turned into
        // an error response, so callers inspect the ApiResponse rather than catching.
        return try {
            val token = authRepository.getToken()
            val response = iapService.fetchProducts(
                purchaseProvider = purchaseProvider,
                token = "Bearer $token",
                packageName = application.packageName,
                entitlementsToBuy = entitlementsToBuy.nullIfEmpty(),
            )
            responseHandler.success(response)
        } catch (e: Exception) {
            AppLogger.error(e)
            responseHandler.error(e)
        }
    }

    /** Builds the JSON body for purchase validation/restore based on provider type. */
    private fun buildPurchaseJson(purchase: OnePurchase, provider: String): JsonObject {
        return buildJsonObject {
            // The provider string must match exactly, so any other value, such as a capitalised
            // one, produces an empty JSON object.
            when (provider) {
                "amazon" -> {
                    // For Amazon the purchase's orderId is sent under the receiptId key, next to
                    // the store user id.
                    put("amazonUserId", purchase.userId)
                    put("receiptId", purchase.orderId)
                }

                "google" -> {
                    // This when is used as an expression, so it must cover every OneSkuType value,
                    // and adding a new SKU type will not compile until it is mapped here.
                    val purchaseType = when (purchase.skuType) {
                        OneSkuType.SUBSCRIPTION -> "subscription"
                        OneSkuType.IN_APP_PURCHASE -> "product"
                    }
                    put("purchaseType", purchaseType)
                    // The receipt string is parsed and embedded as a nested JSON object rather
                    // than a string, so a receipt that is not a JSON object throws here and the
                    // calling method's catch turns it into an error response.
                    put("receipt", Json.decodeFromString(JsonObject.serializer(), purchase.receipt))
                }

                else -> Unit
            }
        }
    }

    /**
     * Restores past purchases.
     *
     * @param purchases The list of purchases to restore.
     * @return [ApiResponse] indicating success or failure.
     */
    suspend fun restorePurchases(purchases: List<OnePurchase>): ApiResponse<Any?> {
        return try {
            // Each purchase is encoded with its own provider value, even though the request goes
            // to a single provider endpoint.
            val purchaseJsons = purchases.map { purchase ->
                buildPurchaseJson(purchase, purchase.provider)
            }
            val restorePurchaseRequest = buildJsonObject {
                put("purchases", buildJsonArray {
                    purchaseJsons.forEach { purchaseJson ->
                        add(purchaseJson)
                    }
                })
            }
            val requestBody = restorePurchaseRequest
                .toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            // The endpoint provider comes from the first purchase only, and an empty list makes
            // first() throw, which the catch below reports as an error response.
            val purchaseProvider: String = purchases.first().provider
            val token = authRepository.getToken()
            // The service's return value is not read, so success(true) is reported whenever this
            // call returns without throwing.
            iapService.restorePurchasesRemote(purchaseProvider, "Bearer $token", requestBody)

            responseHandler.success(true)
        } catch (e: Exception) {
            AppLogger.error(e)
            responseHandler.error(e)
        }
    }

    /**
     * Validates a purchase with the backend and acknowledges it with the Store.
     * Suspends until both steps are complete.
     *
     * @param purchase The purchase to validate and acknowledge.
     * @throws IapPlugin.IapException if validation or acknowledgement fails.
     */
    suspend fun validateAndAcknowledge(purchase: OnePurchase) {
        // The whole sequence runs on the IO dispatcher, so callers may invoke it from the main
        // thread.
        withContext(Dispatchers.IO) {
            val orderId = purchase.orderId
            // A failure is stored here rather than thrown at once, so that syncUserData still runs
            // before the caller sees it.
            var error: Throwable? = null

            try {
                // 1. Validate the purchase with the backend
                if (DebugSettings.isSkipPurchaseValidation()) {
                    AppLogger.info("Skip CORE purchase validation for orderId: $orderId due to DebugSettings")
                } else {
                    AppLogger.info("processPurchases: Validating purchase with orderId: $orderId")
                    val validationResponse = validatePurchase(purchase)
                    // Any RepositoryException raised anywhere in this try block is reported as
                    // PURCHASE_VALIDATION_FAILED, including one raised after validation.
                    ResponseUtils.throwIfError(validationResponse)
                    AppLogger.info("validatePurchase: Purchase with orderId: $orderId successfully validated.")
                }

                // 2. Acknowledge the purchase in Store SDK
                AppLogger.info("processPurchases: Acknowledging purchase with orderId: $orderId")
                // When no plugin is available the acknowledgement is skipped, and execution
                // continues to remove the pending id.
                getPlugin()?.acknowledgePurchase(purchase)
                // The pending order id is removed for the current user only after the earlier
                // steps have returned without throwing.
                billingDataStore.removePendingOrderId(userDataStore.currentUserState.userId, orderId)
                AppLogger.info("validatePurchase: Purchase with orderId: $orderId successfully acknowledged. Removing orderId as pending for user.")
            } catch (e: RepositoryException) {
                AppLogger.warn("validatePurchase: Purchase with orderId: $orderId was NOT validated in Northwind.")
                error = IapException(
                    IapException.Reason.PURCHASE_VALIDATION_FAILED,
                    "Purchase with orderId: $orderId was NOT validated in Northwind."
                )
            } catch (e: IapException) {
                AppLogger.warn("validatePurchase: Purchase with orderId: $orderId was NOT acknowledged in Store.")
                // An IapException from the acknowledgement is kept unchanged, so its own reason
                // reaches the caller.
                error = e
            } catch (e: Throwable) {
                // Every other Throwable is stored as well, so no failure skips the user data sync.
                error = e
            }

            // Always sync user data after validation attempt
            userRepository.syncUserData()

            // This runs after syncUserData, so the caller receives the original failure only once
            // the user state has been refreshed.
            error?.let { throw it }
        }
    }

    /**
     * Validates all past (unacknowledged) purchases.
     */
    suspend fun validatePastPurchases() {
        // Exceptions from the whole run, including a missing plugin, are logged here and not
        // propagated, which lets this run silently.
        try {
            AppLogger.info("Validating past purchases.")

            // Ensure IAP plugin is initialized
            val iapPlugin = getPlugin() ?: throw IapException(
                reason = IapException.Reason.IAP_PLUGIN_UNAVAILABLE,
                message = "IAP plugin not initialized, ignoring past purchase validation."
            )

            // queryPurchases runs on the IO dispatcher, and the rest of the method runs in the
            // caller's context.
            val purchases = withContext(Dispatchers.IO) { iapPlugin.queryPurchases() }
            if (purchases.isEmpty()) {
                AppLogger.info("No available purchases to validate.")
                return
            }

            // Purchases that are already acknowledged are skipped, and the rest are handled one at
            // a time, so a failure on one is logged and the loop moves on.
            purchases.filter { !it.isAcknowledged }
                .forEach { purchase ->
                    try {
                        AppLogger.info("Found unacknowledged purchase with orderId ${purchase.orderId}. Trying to validate.")
                        validateAndAcknowledge(purchase)
                    } catch (ex: Exception) {
                        AppLogger.error(ex, "Failed to validate past purchase with orderId ${purchase.orderId}, OnePurchase = $purchase.")
                    }
                }
        } catch (ex: Exception) {
            AppLogger.error(ex, "Failed to get past purchases for silent validation.")
        }
    }

    /** Validates a single purchase with the backend. */
    suspend fun validatePurchase(purchase: OnePurchase): ApiResponse<Any?> {
        // This follows the same pattern as getProducts: exceptions are logged and returned as an
        // error ApiResponse, which validateAndAcknowledge converts back into a throw.
        return try {
            // The body is the single provider-specific object itself, unlike restore, which wraps
            // objects in a purchases array.
            val purchaseJson = buildPurchaseJson(purchase, purchase.provider)
            val requestBody = purchaseJson
                .toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            val purchaseProvider: String = purchase.provider
            val token = authRepository.getToken()
            iapService.validatePurchaseRemote(purchaseProvider, "Bearer $token", requestBody)

            // The backend reply is not read, so returning without an exception counts as a
            // successful validation.
            responseHandler.success(Unit)
        } catch (e: Exception) {
            AppLogger.error(e)
            responseHandler.error(e)
        }
    }
}
