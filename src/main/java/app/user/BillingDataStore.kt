/*
 * Keeps, for each user id, the set of pending order ids in a private preferences file named after
 * the package. Adding or removing reads the whole set, builds a changed copy and writes it back.
 */
package app.user

import android.app.Application
import android.content.Context
import androidx.core.content.edit

/** The store orders of each user that are paid but not yet validated and acknowledged. */
class BillingDataStore(application: Application) {
    private val prefs = application.getSharedPreferences("${application.packageName}:billing", Context.MODE_PRIVATE)

    fun addPendingOrderId(userId: String, orderId: String) = setPendingOrderIds(userId, getPendingOrderIds(userId) + orderId)

    fun removePendingOrderId(userId: String, orderId: String) = setPendingOrderIds(userId, getPendingOrderIds(userId) - orderId)

    /**
     * A user with nothing stored gets an empty set, never null.
     */
    fun getPendingOrderIds(userId: String): Set<String> = prefs.getStringSet(userId, null).orEmpty()

    private fun setPendingOrderIds(userId: String, orderIds: Set<String>) = prefs.edit { putStringSet(userId, orderIds) }
}
