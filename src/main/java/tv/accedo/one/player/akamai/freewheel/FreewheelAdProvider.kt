/*
 * Wraps a reflectively built adManager in an AdProvider. instantiateAdManager calls the non-public
 * (Context, int) constructor of f_2, and createAdManager puts a new provider into f_2's static
 * field f. The provider passes log levels on to adManager and hands out AdContext objects bound to
 * itself.
 */
package tv.accedo.one.player.akamai.freewheel

import adcontext.AdContext
import ads.AdProvider
import android.content.Context
import logging.ExtensionLogger
import tv.freewheel.ad.f_2
import tv.freewheel.ad.interfaces.a_2
import java.lang.reflect.Constructor
import java.lang.reflect.Field

/**
 * Default arguments are evaluated in order, so adManager is built with the logLevel resolved just
 * before it.
 */
internal class FreewheelAdProvider(val context: Context,
                                   val logLevel: Int = ExtensionLogger.logLevel(),
                                   val adManager: f_2 = instantiateAdManager(context, logLevel)) : AdProvider {

    override fun setLogLevel(logLevel: Int) {
        adManager.a(logLevel)
    }

    override fun createAdContext(): a_2? {
        // Each call builds a new AdContext that holds this provider.
        return AdContext(context, this)
    }

    companion object {

        /**
         * Stores a new provider for the given context in the ad manager class's static `f` field.
         */
        fun createAdManager(context: Context) {
            val field: Field = f_2::class.java.getDeclaredField("f")
            field.isAccessible = true
            // A null receiver targets the static field, and building the provider also builds a
            // new adManager through the default argument.
            field.set(null, FreewheelAdProvider(context))
        }


        /**
         * Reflectively instantiates the ad manager through its non-public (Context, Int) constructor.
         */
        fun instantiateAdManager(context: Context,
                                 logLevel: Int): f_2 {
            val constructor: Constructor<f_2> = f_2::class.java.getDeclaredConstructor(Context::class.java,
                                                                                       Integer.TYPE)
            constructor.isAccessible = true

            val adrequestmanager: f_2 = constructor.newInstance(context, logLevel)
            constructor.isAccessible = false
            return adrequestmanager
        }
    }
}
