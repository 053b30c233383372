/*
 * Runs the consent plugin in a launched app. The first test checks that opting out of sale on the
 * More screen writes one privacy string to the IAB preference key and the binding context, and
 * passes the opt-out to the Nielsen plugin. The second test writes raw values into the default
 * shared preferences and reads them back through ConsentPreferences, covering well-formed, wrapped
 * and unreadable strings.
 */
package app.consent

import androidx.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import app.consent2.GdprConsent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.accedo.one.analytics.nielsen.NielsenAnalyticsPlugin
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.more.MoreTest
import tv.accedo.one.consentmanagement.one.OneConsentManagementNativePlugin
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.Action
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentState
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentType

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun anOptOutOfSaleReachesThePrivacyStringsTheAppAndTheAnalyticsPlugins() {
        val activity = LauncherTest.launch() as FragmentActivity
        val graph = (activity.application as OneApplication).graph
        // The Nielsen plugin is looked up near the end, so the test waits until analytics plugins
        // are registered.
        TestBackend.idleUntil { graph.analytics.plugins.isNotEmpty() }
        // The factory keeps one plugin per process, but each test here has an app of its own.
        ConsentManagementFactory::class.java.getDeclaredField("cachedPlugin").apply { isAccessible = true }.set(null, null)
        val consent = graph.consentManagementFactory.createPlugin()
        assertTrue(consent is OneConsentManagementNativePlugin)
        // Without the terms at app start nothing is asked, and there is no consent state yet.
        assertTrue(consent!!.hasUserConsented())
        var answer: Pair<Action, Boolean?>? = null
        runBlocking { consent.requestUserToConsent(activity) { action, optedOut -> answer = action to optedOut } }
        // The callback's arguments are kept so they can be compared here: CONFIRM, with a null
        // opt-out.
        assertEquals(Action.CONFIRM to null, answer)
        assertNull(consent.consentState.value)

        // The More screen's switch for the "ccpa" setting.
        MoreTest.row(MoreTest.openMore(activity), "Do not sell or share my personal information").performClick()
        // The click takes effect asynchronously, so the test idles until the binding context shows
        // the opt-out before it reads preferences.
        TestBackend.idleUntil { BindingContextHolder.bindingContext.valueAt("user.consent.optOut") == true }
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The same string lands in the IAB key and in user.consent.ccpa, and gad_rdp is set to 1
        // with it.
        assertEquals("1YYN", preferences.getString("IABUSPrivacy_String", null))
        assertEquals(1, preferences.getInt("gad_rdp", 0))
        assertEquals("1YYN", BindingContextHolder.bindingContext.valueAt("user.consent.ccpa"))
        val nielsen = graph.analytics.plugins.map { it.first }.filterIsInstance<NielsenAnalyticsPlugin>().single()
        assertEquals(true, nielsen.consentState?.optedOutOfSale)
        assertEquals("false", nielsen.nielsenSdk!!.optOut)
        // After the opt-out a consent state exists, and it does not ask for consent.
        assertFalse(consent.consentState.value!!.isConsentRequired)
    }

    @Test
    fun privacyStringsAreReadAsTheIabKeysHoldThem() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val consent = ConsentPreferences(context)
        // commit writes synchronously, so the ccpaConsent read right after sees the value just
        // stored.
        fun uspString(value: String): CCPA {
            preferences.edit().putString("IABUSPrivacy_String", value).commit()
            return consent.ccpaConsent
        }
        // The string is also accepted wrapped in JSON under uspstring.
        assertEquals(CCPA(1, CCPA.Option.YES, CCPA.Option.NO, CCPA.Option.NO), uspString("{\"uspstring\":\"1YNN\"}"))
        assertEquals(CCPA.NOT_APPLICABLE, uspString("{not json"))
        // Three characters are too few and read as NOT_APPLICABLE, the same as unreadable JSON.
        assertEquals(CCPA.NOT_APPLICABLE, uspString("1YN"))
        // A non-digit version still reads as 1. An unknown letter such as Z reads as
        // NOT_APPLICABLE for its own position only.
        assertEquals(CCPA(1, CCPA.Option.YES, CCPA.Option.NOT_APPLICABLE, CCPA.Option.NO), uspString("xYZN"))

        preferences.edit().putString("IABTCF_AddtlConsent", "2~1.35.x41").putString("IABTCF_PurposeConsents", "0011").commit()
        // In 2~1.35.x41 the part before ~ is the version and the dot-separated ids follow it; x41
        // is not a number and is dropped.
        assertEquals(AdditionalConsent(2, listOf(1, 35)), consent.additionalConsent)
        val gdpr = consent.buildConsentInfo()
        // Purpose consents are the 1-based positions of each 1 in 0011, here 3 and 4.
        assertEquals(listOf(3, 4), gdpr.purposeConsents)
        // A GDPR state with purposes 3 and 4 reports that consent is required, while one with only
        // purpose 3 does not.
        assertTrue(ConsentState(ConsentType.GDPR, adsConsent = gdpr).isConsentRequired)
        assertFalse(ConsentState(ConsentType.GDPR, adsConsent = GdprConsent(purposeConsents = listOf(3))).isConsentRequired)
    }

    companion object {
        /**
         * Runs once for the class, before the first test launches the app.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
