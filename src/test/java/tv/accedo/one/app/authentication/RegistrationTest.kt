/*
 * Drives RegistrationViewModel against the test backend with no screen. It loads the backend's
 * form, submits values that fail the backend's checks and reads the reasons given for each field,
 * then submits valid values. The state goes from Success holding the form, to Error, to Success
 * holding an answer whose metadata type is "success", after which the new user is signed in and
 * their profile arrives.
 */
package tv.accedo.one.app.authentication

import billing.ServiceException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.TestBackend.idleUntil
import tv.accedo.one.app.authentication.pages.register.RegistrationViewModel
import tv.accedo.one.app.authentication.pages.register.RegistrationViewModel.Action.Submit
import tv.accedo.one.core.model.components.FormResponse
import viewstate.ViewState

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    @Test
    fun registerWithTheBackendsFormSignsTheNewUserInAfterItsChecksPass() {
        // The graph comes from the application Robolectric creates for the test; no activity is
        // launched.
        val graph = (RuntimeEnvironment.getApplication() as OneApplication).graph
        val viewModel = RegistrationViewModel(graph.authRepository, graph.userDataStore)
        idleUntil { viewModel.state.value is ViewState.Success }
        // The field keys, in the form's display order.
        assertEquals(listOf("firstName", "email", "password"), form(viewModel).display.map { it.key })

        // Two problems at once: an email that is already taken and a password shorter than the
        // backend allows.
        viewModel.runAction(Submit(mapOf("firstName" to "Nina", "email" to "viewer@example.com", "password" to "short")))
        idleUntil { viewModel.state.value is ViewState.Error }
        assertEquals(
            mapOf("email" to listOf("An account with this email already exists."), "password" to listOf("Use at least 8 characters.")),
            ((viewModel.state.value as ViewState.Error).error.cause as ServiceException).data.error.validation,
        )

        viewModel.runAction(Submit(mapOf("firstName" to "Nina", "email" to "nina@example.com", "password" to "longenough")))
        // The state is Success again, but it now holds the submission's answer instead of the
        // form.
        idleUntil { (viewModel.state.value as? ViewState.Success)?.data?.metadata?.type == "success" }
        assertTrue(graph.userDataStore.isLoggedIn)
        // The profile email arrives after the sign-in itself.
        idleUntil { graph.userDataStore.currentUserState.email == "nina@example.com" }
    }

    private fun form(viewModel: RegistrationViewModel) = (viewModel.state.value as ViewState.Success<FormResponse>).data

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
