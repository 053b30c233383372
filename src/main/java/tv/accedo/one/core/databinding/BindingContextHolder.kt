package tv.accedo.one.core.databinding

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.binding.BindingContextLoader
import localization.Dictionary
import tv.accedo.one.core.model.content.ContentItem

/**
 * A binding context that changes: the app's values (config, theme, menus, translations, user) are
 * put into it as they load, and observers hear of each change.
 */
class BindingContextHolder {
    @Volatile
    var bindingContext: BindingContext = BindingContext()
        private set
    private val changes = MutableLiveData<BindingContext>()

    @Synchronized
    fun update(dictionary: Dictionary) = publish(bindingContext.bind(dictionary))

    /** A map value adds to the map already under its key (e.g. the profile to the user's values). */
    @Synchronized
    fun update(loader: BindingContextLoader) = publish(bindingContext.add(loader))

    /** Each value as update(loader) takes it, published as one change. */
    @Synchronized
    fun update(context: BindingContext) =
        publish(context.data.entries.fold(bindingContext) { current, (key, value) -> current.add(BindingContextLoader(key, value)) })

    private fun BindingContext.add(loader: BindingContextLoader) = bind(
        (data[loader.key] as? Map<*, *>)?.let { current ->
            (loader.value as? Map<*, *>)?.let { BindingContextLoader(loader.key, current + it) }
        } ?: loader
    )

    /** Drops every value. */
    fun clear() = publish(BindingContext())

    /** Emits the whole context after each update. */
    fun observeChanges(): LiveData<BindingContext> = changes

    fun bind(dictionary: Dictionary?) = bindingContext.bind(dictionary)

    fun render(template: String) = bindingContext.render(template)

    fun translate(key: String) = bindingContext.translate(key)

    /** A menu or button title: a template, or a plain key of the translations. */
    fun bindString(text: String): String =
        if (text.contains("{{")) render(text) else translate(text)

    /**
     * The translation for the count: key.one for 1, key.other otherwise, with "{{count}}" in it
     * replaced by the count.
     */
    fun getPluralString(key: String, count: Int): String =
        translate(if (count == 1) "$key.one" else "$key.other").replace("{{count}}", count.toString())

    @Synchronized
    private fun publish(context: BindingContext) {
        bindingContext = context
        // Each change posts its own delivery (not LiveData.postValue, which posts no more while
        // one of its posts is still queued); observers get the latest context.
        mainHandler.post { changes.value = bindingContext }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** The app's global binding context. */
        val context = BindingContextHolder()

        val bindingContext: BindingContext
            get() = context.bindingContext

        val root: BindingContext
            get() = context.bindingContext

        /** The global context with the given values on top. */
        fun load(loader: BindingContextLoader): BindingContext = bindingContext.bind(loader)

        fun merge(loader: BindingContextLoader) = load(loader)

        fun withVariables(loader: BindingContextLoader) = load(loader)

        /** The translation of a key of the global context. */
        fun resolveString(key: String) = translate(key)

        fun getString(key: String) = translate(key)

        /** The global context with the item bound as "item". */
        fun forContentItem(item: ContentItem): BindingContext = bindingContext.bind(item)

        /** The global context with the item, if any, bound as "item". */
        fun withContentItem(item: ContentItem?): BindingContext = item?.let { forContentItem(it) } ?: bindingContext

        /** The template with the global values filled in; a missing value gives "". */
        fun resolve(template: String) = bindingContext.render(template)

        /** The key's translation, its {{seconds}} filled in; defaultValue when there is none. */
        fun translate(key: String, defaultValue: String = key, seconds: Int? = null): String =
            (bindingContext.valueAt("translations.$key")?.toString() ?: defaultValue)
                .replace("{{seconds}}", seconds?.toString() ?: "{{seconds}}")
    }
}

/**
 * The state that page templates set for the screen around them, such as the menu style.
 */
object TemplateContextHolder {
    val state = BindingContextHolder()
}
