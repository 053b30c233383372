package tv.accedo.one.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "products" fills productsList; any absent key decodes as empty.
 */
@Serializable
data class ProductCatalog(
    val productSkus: List<String> = emptyList(),
    @SerialName("products")
    val productsList: List<Product> = emptyList(),
    val packageDefinition: PackageDefinition = PackageDefinition()
)

/** How the products are offered together; no part of it is read yet. */
@Serializable
class PackageDefinition
