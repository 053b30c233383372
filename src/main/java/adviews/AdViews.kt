package adviews

import android.app.Activity
import ads.freewheel.FreewheelAdView

/** The FreeWheel ads component for the network's ad server, site section, video asset and profile. */
fun createAdView(
    activity: Activity?,
    network: Int,
    serverUrl: String,
    siteSection: String,
    videoAsset: String?,
    profile: String,
): FreewheelAdView = FreewheelAdView(activity, network, serverUrl, siteSection, videoAsset, profile)
