package app.factory

import com.hallmarkchannel.awe.R

/** The tag keys under which page views keep their component and their feed's binding context. */
object ViewIds {
    val componentTag = R.id.component_tag
    val feedContextTag = R.id.feed_context_tag
}
