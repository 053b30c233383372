/*
 * Receives the result of connecting a PriteNix collector for an Akamai player. On success it gives
 * the collector to the plugin, which then starts forwarding custom events to it. It also registers
 * the collector as an ad event listener on the player's Freewheel ad manager. On failure it only
 * logs.
 */
package tv.accedo.one.analytics.pritenix.akamai

import com.pritenix.android.collector.basecollector.connection_manager.DZBeaconConnector
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector
import ads.AdsEventListener
import tv.accedo.one.player.akamai.OneAkamaiPlayerView
import tv.accedo.one.player.akamai.freewheel.OneAkamaiFreewheelPlugin
import logging.AppLogger

class CollectorConnectionListener(
    private val plugin: PriteNixAkamaiAnalyticsPlugin,
    private val player: OneAkamaiPlayerView
) : DZBeaconConnector.ConnectionListener {

    override fun onError(t: Throwable) {
        AppLogger.logger.error(t, "Error while creating akamai player event collector!")
    }

    override fun onSuccess(dzEventCollector: DZEventCollector) {
        AppLogger.logger.debug("PriteNix Akamai player event collector initialization complete.")
        plugin.eventCollector = dzEventCollector
        // find picks only the first Freewheel plugin among the built-in ads. When there is none,
        // ad events are not wired to the collector.
        player.builtInVideoAds.find { it is OneAkamaiFreewheelPlugin }?.let {
            val freewheelPlugin = it as? OneAkamaiFreewheelPlugin
            freewheelPlugin?.manager?.addEventListener(dzEventCollector as AdsEventListener<*>)
        }
    }
}
