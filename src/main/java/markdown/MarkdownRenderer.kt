package markdown

import android.content.Context
import android.widget.TextView
import fo.installNetworkPlugin
import io.noties.markwon.Markwon

/** Renders markdown text into a TextView, with the app's link style. */
class MarkdownRenderer private constructor(private val markwon: Markwon) {

    fun render(textView: TextView, markdown: String) = markwon.setMarkdown(textView, markdown)

    companion object {
        fun create(context: Context) = MarkdownRenderer(Markwon.builder(context).installNetworkPlugin().build())
    }
}
