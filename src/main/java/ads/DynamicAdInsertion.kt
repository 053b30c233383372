package ads

import tv.accedo.one.core.plugins.interfaces.VideoAds

/** Ads that the ad server inserts into the stream itself (dynamic ad insertion). */
interface DynamicAdInsertion : VideoAds
