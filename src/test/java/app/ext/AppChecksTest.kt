package app.ext

import android.net.ConnectivityManager
import android.net.NetworkInfo
import components.json.JsonSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import tv.accedo.one.core.model.config.ForceUpdate
import tv.accedo.one.core.model.config.S3Config

/** The forced-update check and the feature flags, on config read as the app reads it. */
@RunWith(RobolectricTestRunner::class)
class AppChecksTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun forceUpdate(appVersion: String, osVersion: Int) = JsonSupport.json().decodeFromString(
        ForceUpdate.serializer(),
        """{"properties": {"minimumRequiredAppVersion": "$appVersion", "minimumRequiredOSVersion": $osVersion}}""",
    )

    @Test
    fun anAppOlderThanTheRequiredVersionMustUpdate() {
        // The app is 1.0.0 (its manifest).
        assertTrue(forceUpdate("1.2.0-beta", 21).isUpdateRequired(app, sdkInt = 35))
        assertFalse(forceUpdate("1.0.0", 21).isUpdateRequired(app, sdkInt = 35))
        // A device below the required OS version is never asked to update.
        assertFalse(forceUpdate("2.0.0", 36).isUpdateRequired(app, sdkInt = 35))
        // A version of another format is skipped.
        assertFalse(forceUpdate("2.0", 21).isUpdateRequired(app, sdkInt = 35))
        assertEquals(2015003, "2.15.3-beta".parseVersionCode())
    }

    @Test
    fun featureFlagsFollowTheEnabledFeatures() {
        val config = JsonSupport.json().decodeFromString(
            S3Config.serializer(),
            """{"features": {
                "iap": [{"enabled": false, "key": "google"}],
                "offline": [{"enabled": true}],
                "accounts": [{"enabled": true, "key": "tve", "properties": {"forgotPasswordEnabled": true,
                    "actionableMvpds": [{"id": "cable", "url": "http://localhost/cable"}]}}]}}""",
        )
        assertFalse(config.hasIap())
        assertTrue(config.hasTveAccount())
        assertTrue(config.isForgotPasswordEnabled())
        // Registration defaults to on, unlike forgot password.
        assertTrue(config.isRegistrationEnabled())
        assertEquals("http://localhost/cable", config.getMvpdActionUrl("cable"))
        assertEquals("", config.getMvpdActionUrl("satellite"))

        // Offline is offered only while the device has no connection.
        assertFalse(config.isOfflineAvailable(app))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED),
        )
        assertTrue(config.isOfflineAvailable(app))
    }
}
