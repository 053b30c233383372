/*
 * Adapts Glide request callbacks to two lambdas.
 */
package app.ext

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide image loading success / failure listener.
 */
class ImageLoadListener(
    private val onFailure: () -> Unit,
    private val onSuccess: () -> Unit,
) : RequestListener<Any> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>,
        isFirstResource: Boolean,
    ): Boolean {
        onFailure()
        // Returning true marks the failure as handled, so Glide does not apply its error drawable
        // to the target.
        return true
    }

    override fun onResourceReady(
        resource: Any,
        model: Any,
        target: Target<Any>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        onSuccess()
        // Returning false lets Glide still deliver the resource to the target after onSuccess
        // runs.
        return false
    }
}
