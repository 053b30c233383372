/*
 * Shows a title and a text with fixed styles and colours, plus an image that loadQrBitmap builds
 * from the item's link.
 */
package app.more

import android.graphics.Bitmap
import android.view.ViewGroup
import app.ext.color
import app.ext.inflater
import app.ext.textStyleResId
import fo.loadQrBitmap
import app.morelist.MoreItemViewHolder
import app.ui.setTextStyle
import app.view.binding.ImageTextItemBinding
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.config.MoreItem

class ImageTextItemHolder(
        parent: ViewGroup,
        val binding: ImageTextItemBinding = ImageTextItemBinding.inflate(parent.context.inflater, parent, false),
) : MoreItemViewHolder(parent, binding.root) {

    private var cachedLink: String? = null
    private var cachedBitmap: Bitmap? = null

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.titleView.run {
            text = item.title
            setTextStyle(TextClass.TITLE_2.textStyleResId())
            setTextColor(context.color(R.color.pageHighlightForeground))
        }
        binding.textView.run {
            text = item.text
            setTextStyle(TextClass.TITLE_2.textStyleResId())
            setTextColor(context.color(R.color.pageHeadingForeground))
        }
        // The bitmap is cached per holder. It is rebuilt only when the link changes or the last
        // build gave null, so binding the same link again skips loadQrBitmap and reuses the stored
        // bitmap.
        if (item.link != cachedLink || cachedBitmap == null) {
            cachedLink = item.link
            cachedBitmap = parentView.context.loadQrBitmap(item.link)
        }
        binding.imageView.setImageBitmap(cachedBitmap)
    }
}
