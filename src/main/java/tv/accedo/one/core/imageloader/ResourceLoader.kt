package tv.accedo.one.core.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.ext.ContextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Loads images into views: from a URL through Glide, or the app's own images.
 */
object ResourceLoader {
    private var appContext: Context? = null

    /** The app's own images, by their drawable names. */
    enum class AppImage(val drawableName: String) { APP_LOGO("app_logo") }

    /** Loads the URL; a blank one shows the placeholder. */
    fun ImageView.load(url: String, placeholder: Drawable?, crossfade: Boolean) {
        appContext = context.applicationContext
        if (url.isBlank()) {
            Glide.with(this).clear(this)
            setImageDrawable(placeholder)
            return
        }
        val request = Glide.with(this).load(url).placeholder(placeholder)
        (if (crossfade) request.transition(DrawableTransitionOptions.withCrossFade()) else request).into(this)
    }

    /** Loads the URL and tells whether it loaded; a blank URL fails at once. */
    fun load(view: ImageView, url: String, onLoadSuccess: () -> Unit, onLoadFailed: () -> Unit) {
        appContext = view.context.applicationContext
        if (url.isBlank()) {
            Glide.with(view).clear(view)
            onLoadFailed()
            return
        }
        Glide.with(view).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                onLoadFailed()
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onLoadSuccess()
                return false
            }
        }).into(view)
    }

    /**
     * Loads the URL into the view, then runs onSuccess or onFailed. firstTitle and isFlag name
     * the image's text stand-in and a flag image; neither changes how it loads here.
     */
    fun ImageView.loadImage(url: String, firstTitle: String?, isFlag: Boolean = false, onSuccess: () -> Unit = {}, onFailed: () -> Unit = {}) =
        load(this, url, onSuccess, onFailed)

    fun ImageView.loadAppImage(image: AppImage, crossfade: Boolean) {
        val drawable = ContextUtils.getDrawableResource(context, image.drawableName)
        if (crossfade) alpha = 0f
        setImageDrawable(drawable)
        if (crossfade) animate().alpha(1f)
    }

    /** Fetched resources are kept in the app's files from the context given here on. */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** Downloads url into the local file of id, for use offline; null when it can't be fetched. */
    suspend fun fetchResource(id: String, url: String): File? = withContext(Dispatchers.IO) {
        val context = appContext
        if (context == null || url.isBlank()) return@withContext null
        try {
            val file = resourceFile(context, id)
            val temp = File.createTempFile("res", null, file.parentFile)
            try {
                URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                if (!temp.renameTo(file)) throw IOException("Could not store the resource $id.")
            } finally {
                temp.delete()
            }
            file
        } catch (e: IOException) {
            AppLogger.warn(e, "Could not fetch the resource $url.")
            null
        }
    }

    fun deleteResource(id: String) {
        appContext?.let { resourceFile(it, id).delete() }
    }

    fun resourceFile(context: Context, id: String) = File(File(context.filesDir, "resources").apply { mkdirs() }, id)

    /** Drops the images held in memory, so they are fetched again. */
    fun clear() {
        appContext?.let { Glide.get(it).clearMemory() }
    }
}
