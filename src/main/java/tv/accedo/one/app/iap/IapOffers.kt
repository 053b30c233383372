package tv.accedo.one.app.iap

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ext.findIapFeature
import com.hallmarkchannel.awe.R
import kotlinx.coroutines.launch
import logging.AppLogger
import network.ApiResponse
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * The purchase screens' content (layout iap): the products of the backend's catalogue with the
 * store's details; choosing one buys it in the store, and the backend validates the purchase before
 * the store acknowledges it.
 */
internal fun Fragment.bindOffers(view: View) {
    val graph = (requireActivity().application as OneApplication).graph
    val message = view.findViewById<TextView>(R.id.iap_message)
    val products = view.findViewById<LinearLayout>(R.id.iap_products)
    view.findViewById<TextView>(R.id.iap_title).text = translate("iap.selectYourPlan")
    val show = { key: String -> message.text = translate(key) }
    lifecycleScope.launch {
        val provider = graph.configRepository.s3ConfigOrDefault.findIapFeature()?.key
        val plugin = graph.billingRepository.getPlugin()
        val catalog = provider?.let { graph.billingRepository.getProducts(it, null) }
        if (plugin == null || catalog !is ApiResponse.Success) return@launch show("iap.products.failed")
        plugin.getProductDetails(catalog.data.productsList.map { it.sku }).forEach { details ->
            products.addView(Button(view.context).apply {
                text = listOf(details.name, details.cost).filter { it.isNotBlank() }.joinToString(" ")
                setOnClickListener { lifecycleScope.launch { show(buy(plugin, details)) } }
            })
        }
    }
}

/** The outcome's text key. A paid purchase stays pending for the user until it is validated and acknowledged. */
private suspend fun Fragment.buy(plugin: IapPlugin, details: IapPlugin.SkuDetails): String {
    val graph = (requireActivity().application as OneApplication).graph
    return try {
        val purchase = plugin.purchase(requireActivity(), details)
        graph.billingDataStore.addPendingOrderId(graph.userDataStore.currentUserState.userId, purchase.orderId)
        graph.billingRepository.validateAndAcknowledge(purchase)
        "iap.purchase.success"
    } catch (e: IapPlugin.IapException) {
        AppLogger.warn(e, "The purchase of ${details.sku} failed.")
        "iap.purchase.failed"
    }
}

private fun translate(key: String) = BindingContextHolder.context.translate(key)
