/*
 * Registers a Markwon plugin that wraps the link span factory, so each link gets a
 * NoUnderlineStyle next to its usual spans.
 */
package fo

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import org.commonmark.node.Link

fun Markwon.Builder.installNetworkPlugin(): Markwon.Builder = usePlugin(object : AbstractMarkwonPlugin() {
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // The NoUnderlineStyle factory is set only when getFactory returns non-null for Link.
        builder.getFactory(Link::class.java)?.run {
            // The previous factory is kept before setFactory replaces it, so the new factory still
            // delegates to it.
            val original = this
            builder.setFactory(Link::class.java) { configuration, props ->
                arrayOf(original.getSpans(configuration, props), NoUnderlineStyle())
            }
        }
    }
})
