package network

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tv.accedo.one.core.model.ProductCatalog

/** The backend's purchases service: the products to buy and the validation of store purchases. */
interface IapService {
    /** purchaseProvider: "google" or "amazon"; entitlementsToBuy: null for all products. */
    @GET("iap/{provider}/products")
    suspend fun fetchProducts(
        @Path("provider") purchaseProvider: String,
        @Header("Authorization") token: String,
        @Query("packageName") packageName: String,
        @Query("entitlementsToBuy") entitlementsToBuy: List<String>?,
    ): ProductCatalog

    @POST("iap/{provider}/validate")
    suspend fun validatePurchaseRemote(
        @Path("provider") purchaseProvider: String,
        @Header("Authorization") token: String,
        @Body request: RequestBody,
    )

    @POST("iap/{provider}/restore")
    suspend fun restorePurchasesRemote(
        @Path("provider") purchaseProvider: String,
        @Header("Authorization") token: String,
        @Body request: RequestBody,
    )
}
