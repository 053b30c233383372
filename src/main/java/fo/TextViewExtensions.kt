package fo

import android.text.SpannableString
import android.text.style.URLSpan
import android.widget.TextView

fun TextView.replaceLinkSpans(textView: TextView) {
    // Works on a copy of the text, so nothing changes on screen until the last line assigns it
    // back.
    val spannable = SpannableString(textView.text)
    val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java).toList()
    spans.forEach {
        val start = spannable.getSpanStart(it)
        val end = spannable.getSpanEnd(it)

        spannable.removeSpan(it)
        // Keeps each link's range and URL.
        spannable.setSpan(NoUnderlineUrlSpan(it.url), start, end, 0)
    }

    textView.text = spannable
}
