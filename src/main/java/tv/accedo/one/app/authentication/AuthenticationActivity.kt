package tv.accedo.one.app.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.authentication.injection.BaseAuthenticationActivity
import app.ext.hasTveAccount
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import tv.accedo.one.app.navigation.views.OneNavHostFragment
import tv.accedo.one.core.analytics.OneAnalytics

/**
 * The sign-in flow: sign-in with the backend's form, registration and sign-in on another device,
 * or, for a pay-TV account, sign-in with the provider. It finishes once the user is signed in.
 */
class AuthenticationActivity : BaseAuthenticationActivity() {
    lateinit var configRepository: ConfigRepository

    lateinit var analytics: OneAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        if (savedInstanceState == null) {
            val start = if (configRepository.s3ConfigOrDefault.hasTveAccount()) R.id.tve_delegated_login else R.id.login
            val host = OneNavHostFragment.newInstance(R.xml.authentication_navigation, start, intent.extras ?: Bundle())
            supportFragmentManager.beginTransaction()
                .replace(R.id.authentication_container, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    companion object {
        fun intent(context: Context) = Intent(context, AuthenticationActivity::class.java)
    }
}
