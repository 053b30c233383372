package tv.accedo.one.player.akamai.offline

import app.download.DownloadRequestProvider

/**
 * The Akamai player's offline downloads. The player reads the request provider that its
 * downloads set up, so it plays downloaded streams from their cache.
 */
class OneAkamaiDownloadManager {
    companion object {
        var downloadRequestProvider: DownloadRequestProvider? = null
    }
}
