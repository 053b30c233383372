package app.more

import android.text.Spannable
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.ViewGroup
import app.ext.inflater
import app.ext.color
import app.morelist.MoreItemViewHolder
import fo.replaceLinkSpans
import markdown.MarkdownRenderer
import app.view.binding.TextItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

internal class TextHolder(
    parent: ViewGroup,
    private val binding: TextItemBinding = TextItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {

    init {
        val color = colorOf(R.color.pageParagraphForeground)
        // title is optional in this layout, so it is accessed with ?.
        binding.title?.setTextColor(color)
        binding.title?.setTextColor(color)
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.title?.text = bindingContext.translate(item.title)
        val body = binding.body
        // A new renderer is created on every bind.
        val renderer = MarkdownRenderer.create(itemView.context)
        // A null text renders as empty.
        val html = item.text.orEmpty()
        renderer.render(body, html)
        // Links are added after the markdown has been rendered. Linkify drops the links that are
        // there, so the markdown's links are put back; replaceLinkSpans then sees both kinds of
        // link, and the color is applied last.
        val links = (body.text as Spanned).let { text -> text.getSpans(0, text.length, URLSpan::class.java).map { Triple(it, text.getSpanStart(it), text.getSpanEnd(it)) } }
        Linkify.addLinks(body, Linkify.ALL)
        links.forEach { (link, start, end) -> (body.text as Spannable).setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        body!!.replaceLinkSpans(body)
        body.setLinkTextColor(body.context.color(R.color.pageLinkForeground))
    }
}
