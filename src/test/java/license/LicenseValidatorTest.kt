/*
 * Tests the licence flow: a LicenseFetchTask fetches from a local licence service and reports to a
 * callback that forwards the result to a LicenseValidator. validateLicense(context) must be false
 * for a refused fetch, for data that is not Base64 or does not decrypt, and for a licence that
 * names another package.
 */
package license

import android.os.Looper
import android.util.Base64
import licenseservice.LicenseServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LicenseValidatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val validator = LicenseValidator()

    /** Hands the fetch result to the validator, as the licence manager does. */
    private val toValidator = object : LicenseCallback {
        // Copies the failure kind into the validator, which decides from it later.
        override fun onLicenseFailed(serviceUnreachable: Boolean) {
            validator.isServiceUnreachable = serviceUnreachable
        }

        override fun onLicenseReceived(data: String) {
            validator.decodeLicense(data)
        }
    }

    @Test
    fun licenceServiceRefusesAndPlaybackIsDenied() {
        validator.isServiceUnreachable = true
        LicenseServiceStandIn().use { service ->
            val task = LicenseFetchTask(toValidator)
            task.execute(service.url() + "license?key=app-key")
            // Waits up to 10 seconds for the background fetch, and then runs the callbacks posted
            // to the main looper.
            task.get(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(403, task.responseCode)
        }
        assertFalse(validator.isServiceUnreachable)
        assertFalse(validator.validateLicense(context))
    }

    @Test
    fun licenceThatDoesNotDecryptIsRefused() {
        // Well-formed Base64 that the validator cannot decrypt leaves licenseKey null.
        val sealed = Base64.encodeToString(ByteArray(96) { it.toByte() }, Base64.DEFAULT)
        toValidator.onLicenseReceived(sealed)
        assertNull(validator.licenseKey)
        assertFalse(validator.validateLicense(context))

        // Input that is not Base64 is refused too, without an exception escaping.
        toValidator.onLicenseReceived("not base64 at all!")
        assertFalse(validator.validateLicense(context))
    }

    @Test
    fun licenceForAnotherPackageIsRefused() {
        // A key is set so that only the package list decides the result.
        validator.licenseKey = "issued"
        validator.license.packageNames.add("com.example.other")
        assertFalse(validator.validateLicense(context))
    }
}
