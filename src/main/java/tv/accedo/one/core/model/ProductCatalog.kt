package tv.accedo.one.core.model

import app.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

typealias Attribute = Map<String, @Serializable(AnySerializer::class) Any?>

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
