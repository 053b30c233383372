package tv.accedo.one.app.more

import androidx.fragment.app.Fragment
import app.ext.filterVisibleItems
import app.ext.findItemByInternalId
import app.binding.bindingContextOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Assert.assertThrows
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.config.MoreItem

/** The rules by which the More screen picks its items, and its web page viewer's arguments. */
class MoreRulesTest {
    private val login = MoreItem("login", action = OneActionAuthenticate)
    private val history = MoreItem("history", action = OneActionNavigateInternal.instance("WATCH_HISTORY"))
    private val premium = MoreItem("premium", visibility = Condition(Condition.Operator.EQUALS, "user.tier", "premium"))
    private val help = MoreItem("help", items = listOf(MoreItem("about", items = listOf(MoreItem("licences")))))

    @Test
    fun itemsShowForTheAccountsFeatureTheSignInStateAndTheirConditions() {
        val items = listOf(login, history, premium, help)
        val premiumUser = bindingContextOf(bindingContextOf("user", mapOf("tier" to "premium")))
        assertEquals(listOf(history, help), items.filterVisibleItems(bindingContextOf(), isAccountsEnabled = false, isLoggedIn = false))
        assertEquals(listOf(login, help), items.filterVisibleItems(bindingContextOf(), isAccountsEnabled = true, isLoggedIn = false))
        assertEquals(listOf(login, history, premium, help), items.filterVisibleItems(premiumUser, isAccountsEnabled = true, isLoggedIn = true))
        assertEquals("licences", items.findItemByInternalId("licences")?.internalId)
        assertEquals(null, items.findItemByInternalId("missing"))
    }

    @Test
    fun theWebPageViewerNeedsItsArguments() {
        assertThrows(IllegalStateException::class.java) { WebViewFragmentArguments(Fragment()).invoke() }
    }
}
