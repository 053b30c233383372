package network

import tv.accedo.one.core.model.config.Bootstrap

/**
 * The service variation (a variant of the backend's services) that this app uses: the one the
 * bootstrap assigns, or the one forced by the app's setting when that is not blank.
 */
class ServiceVariationFactory(private val forcedVariation: String) {
    var variation: String = DEFAULT
        private set

    fun variationPath(): String = variation

    fun isServiceVariationForced() = forcedVariation.isNotBlank()

    fun setupForcedVariation() {
        variation = forcedVariation
    }

    fun setupVariation(bootstrap: Bootstrap) {
        variation = bootstrap.serviceVariation.ifBlank { DEFAULT }
    }

    companion object {
        const val DEFAULT = "default"
    }
}
