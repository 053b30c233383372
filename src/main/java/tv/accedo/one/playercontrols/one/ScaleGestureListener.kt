/*
 * Scales the player view on pinch gestures and registers itself with every VideoAds instance so it
 * can undo zoom for ad pods. Gestures are refused while any ad plays. The accumulated scaleFactor
 * is kept through the pod and applied again when the pod completes.
 */
package tv.accedo.one.playercontrols.one

import android.view.ScaleGestureDetector
import androidx.core.math.MathUtils
import app.ext.isAnyAdBeingPlayed
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * This class handles pinch zoom of the player view and resets the zoom while an ad pod plays.
 */
internal class ScaleGestureListener(
    private val player: VideoPlayer,
    private val videoAds: List<VideoAds>
) : ScaleGestureDetector.SimpleOnScaleGestureListener(), VideoAds.Listener {

    private val view = player.view
    private var scaleFactor = 1F
    private val minScaleFactor = 1F

    init {
        videoAds.forEach { it.addListener(this) }
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (videoAds.isAnyAdBeingPlayed()) return true
        // The gesture's change is added linearly: 1.2 plus a detector factor of 1.1 gives 1.3. The
        // result is kept between 1 and the player's current maximum.
        scaleFactor = MathUtils.clamp(scaleFactor + (detector.scaleFactor - 1), minScaleFactor, maxScaleFactor)
        view.scaleX = scaleFactor
        view.scaleY = scaleFactor
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Returning false makes the detector skip the rest of a gesture that starts during an ad.
        return !videoAds.isAnyAdBeingPlayed()
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        //NO-OP
    }

    private val maxScaleFactor get() = player.maxScaleFactor

    override fun onAdEvent(
        videoAds: VideoAds,
        event: VideoAds.AdEvent,
        adInfo: VideoAds.AdInfo
    ) {
        when (event) {
            VideoAds.AdEvent.AD_POD_START    -> {
                // Only the view is reset, and scaleFactor is kept so AD_POD_COMPLETE can restore
                // it.
                view.scaleX = minScaleFactor
                view.scaleY = minScaleFactor
            }
            VideoAds.AdEvent.AD_POD_COMPLETE -> {
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
            else                             -> {
                //NO-OP
            }
        }
    }
}
