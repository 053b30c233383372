/*
 * Extension helpers that turn app models into binding-context data and Android resource values,
 * reshape and filter the configurable More menu, pick playback and download streams, and do
 * purchase and pagination arithmetic. expandSubscriptionItems and findParentalRating read the
 * shared BindingContextHolder through getValueByKeyPath, which walks maps, bracketed list indexes
 * and reflected fields. Subscription template items are copied once per subscription, and their
 * user.subscription. paths are rewritten to indexed user.subscriptions[i]. paths, so each copy's
 * text and visibility condition refer to one entry.
 */
package app.ext

import android.content.pm.ActivityInfo
import android.net.Uri
import ads.TimelineVideoAds
import app.binding.BindingContextLoader
import app.binding.ConditionEvaluator
import app.binding.KeyPathLookupException
import app.binding.bindingContextOf
import logging.AppLogger
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.config.General
import tv.accedo.one.core.model.config.MoreItem
import tv.accedo.one.core.model.config.Theme.IconType
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import java.util.Calendar

/** Navigation destinations that require an authenticated account. */
val ACCOUNT_ONLY_DESTINATIONS = listOf("WATCH_HISTORY", "FAVORITES")

/** Map the [General.ScreenOrientation.Orientation] to an Android `ActivityInfo.SCREEN_ORIENTATION_*`. */
fun General.ScreenOrientation.Orientation.toScreenOrientationValue(): Int = when (this) {
    General.ScreenOrientation.Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    General.ScreenOrientation.Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
    General.ScreenOrientation.Orientation.UNSPECIFIED -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

/**
 * Exposes the consent fields under the key path user.consent, with the type as its string form.
 */
fun ConsentManagementPlugin.ConsentData.toConsentPayload(): BindingContextLoader = bindingContextOf(
    "user", mapOf(
        "consent" to mapOf(
            "type" to type.toString(),
            "ccpa" to ccpa(),
            "gdpr" to gdpr(),
            "extras" to extras(),
            "optOut" to isOptOutSell()
        )
    )
)

/**
 * Merges up to three contexts: feed data, count, and a searchResults block that is added only when
 * the feed string contains "/search". For a non-search feed, null is passed in its place.
 */
fun PaginatedResponse.buildFeedBindingContext(feed: String): BindingContext {
    val uri = Uri.parse(feed)
    return bindingContextOf(
        bindingContextOf(
            "feed", mapOf(
                "info" to feed,
                "collection" to collection,
                "pageInfo" to mapOf("pageSize" to pageInfo.pageSize, "total" to pageInfo.total)
            )
        ),
        if (feed.contains("/search")) {
            // For a feed such as "/search?q=cats", searchQuery.text is "cats". It is null when
            // there is no q parameter.
            bindingContextOf(
                "searchResults", mapOf(
                    "count" to pageInfo.total,
                    "searchQuery" to mapOf("text" to uri.getQueryParameter("q"))
                )
            )
        } else null,
        bindingContextOf("count", pageInfo.total)
    )
}

fun IconType.iconTypeSuffix(): String = when (this) {
    IconType.FILL -> "_fill"
    IconType.OUTLINE -> "_outline"
    IconType.MODERN -> "_modern"
}

fun TextClass.textStyleResId(): Int = when (this) {
    TextClass.BODY -> R.style.Body
    TextClass.CALLOUT -> R.style.Callout
    TextClass.CAPTION_1 -> R.style.Caption1
    TextClass.CAPTION_2 -> R.style.Caption2
    TextClass.FOOTNOTE -> R.style.Footnote
    TextClass.HEADLINE -> R.style.Headline
    TextClass.SUBTITLE -> R.style.Subtitle
    TextClass.TITLE -> R.style.Title
    TextClass.TITLE_1 -> R.style.Title1
    TextClass.TITLE_2 -> R.style.Title2
    TextClass.TITLE_3 -> R.style.Title3
}

/**
 * Only the first TimelineVideoAds in the list adjusts the time. A null list, or one with no
 * timeline ads, returns timestampMs unchanged.
 */
fun List<VideoAds>?.adjustTimestampForAds(timestampMs: Long): Long {
    val videoAdBreaks = this?.filterIsInstance<TimelineVideoAds>()?.firstOrNull()
    return videoAdBreaks?.adjustTimestamp(timestampMs) ?: timestampMs
}

/**
 * Replaces every "subscriptions" template item with one copy per template per subscription,
 * grouped by subscription, placed where the first template stood. Example: items [A, S1, B, S2]
 * with two subscriptions give [A, S1[0], S2[0], S1[1], S2[1], B]. With no subscriptions in the
 * context, the templates simply disappear.
 */
fun List<MoreItem>.expandSubscriptionItems(): List<MoreItem> {
    val subscriptionItems = filter { moreListItem -> moreListItem.subType == "subscriptions" }
    val nonSubscriptionItems = filter { moreListItem -> moreListItem.subType != "subscriptions" }
        .toMutableList()
    // With no template items, the original list is returned as is.
    val firstSubscriptionItem = subscriptionItems.firstOrNull() ?: return this
    // This index, taken in the full list, is also valid in nonSubscriptionItems, because every
    // item before the first template is a non-subscription item.
    val index = indexOf(firstSubscriptionItem)

    val bindingContextHolder: BindingContext = BindingContextHolder.bindingContext
    // Key paths containing "{{" are resolved as templates before the lookup
    val subscriptionsKeyPath = if ("user.subscriptions".contains("{{")) {
        bindingContextHolder.resolve("user.subscriptions")
    } else "user.subscriptions"
    // A missing path or a value that is not a list of maps gives an empty list, which removes all
    // templates.
    val subscriptions =
        bindingContextHolder.data.getValueByKeyPath(subscriptionsKeyPath.split(".")) as? List<Map<String, Any?>>
            ?: emptyList()
    val normalizedSubscriptionList =
        subscriptions.flatMapIndexed { i: Int, subscriptionEntry: Map<String, Any?> ->
            subscriptionItems.mapIndexed { _, subscriptionTemplate: MoreItem ->
                subscriptionTemplate.copy(
                    title = subscriptionTemplate.title.rewriteSubscriptionPath(i),
                    text = subscriptionTemplate.text?.rewriteSubscriptionPath(i),
                    visibility = subscriptionTemplate.visibility?.rewriteConditionPath(i)
                )
            }
        }
    nonSubscriptionItems.addAll(index, normalizedSubscriptionList)

    return nonSubscriptionItems
}

/**
 * "user.subscription.name" with index 1 becomes "user.subscriptions[1].name". Text already using
 * "user.subscriptions." is left alone, since it lacks the dot right after "subscription".
 */
private fun String.rewriteSubscriptionPath(index: Int): String = this.replace(
    "user.subscription.",
    "user.subscriptions[$index]."
)

/**
 * Recurses into nested conditions so compound visibility rules are fully re-indexed.
 */
fun Condition.rewriteConditionPath(index: Int): Condition {
    return copy(
        subject = subject?.rewriteSubscriptionPath(index),
        conditions = conditions?.map { it.rewriteConditionPath(index) }
    )
}

/**
 * Filter [MoreItem] list down to the items the current user is allowed to see, given the supplied
 * account auth context and screen binding context.
 */
fun List<MoreItem>.filterVisibleItems(
    bindingContext: BindingContext,
    isAccountsEnabled: Boolean,
    isLoggedIn: Boolean
): List<MoreItem> = this
    // Hide OneActionAuthenticate when accounts are disabled
    .filter { !(!isAccountsEnabled && it.action is OneActionAuthenticate) }
    // Hide account-only actions when accounts are enabled but user is anonymous
    .filter {
        // A null destination, or an action that is not navigate-internal, is never in the list, so
        // such items stay.
        !(isAccountsEnabled && !isLoggedIn &&
                (it.action as? OneActionNavigateInternal)?.parameters?.destination in ACCOUNT_ONLY_DESTINATIONS)
    }
    // Filter by visibility conditions
    .filter {
        // Items without a visibility condition are always kept.
        it.visibility.let { visibility ->
            visibility == null || ConditionEvaluator.evaluate(visibility, bindingContext)
        }
    }

/** Find a [MoreItem] with [internalId] in the nested tree. */
fun List<MoreItem>.findItemByInternalId(internalId: String): MoreItem? {
    // Pre-order search: a parent is checked before its children, and the first match in that order
    // wins.
    for (item in this) {
        if (item.internalId == internalId) return item
        val child = item.items.findItemByInternalId(internalId)
        if (child != null) return child
    }
    return null
}

/** Depth-first iteration over a nested [MoreItem] tree. */
fun List<MoreItem>.forEachItemRecursive(action: (MoreItem) -> Unit) {
    // Pre-order: action runs on each item before its children.
    for (item in this) {
        action(item)
        item.items.forEachItemRecursive(action)
    }
}

/**
 * Pick the lowest-resolution video stream of the given types (HLS/DASH by default) that is either
 * DRM-free or offers Widevine, or null.
 */
fun PlaybackDescriptor.PlaybackInfo.pickLowestResolutionStream(
    types: List<Enum<*>> = listOf(VideoStream.StreamType.HLS, VideoStream.StreamType.DASH)
): VideoStream? = this.videoStreams
    .filter { videoStream ->
        videoStream.drms.isEmpty() || videoStream.drms.any { it.type == "WIDEVINE" }
    }
    .filter { types.contains(it.streamType) || types.contains(it.containerType) }
    .minByOrNull { it.resolution.order }

/** The stream to download: the lowest resolution one, progressive MP4 or adaptive, DRM-free or Widevine. */
fun PlaybackDescriptor.PlaybackInfo.pickDownloadStream(): VideoStream? =
    pickLowestResolutionStream(listOf(VideoStream.StreamType.MP4, VideoStream.StreamType.HLS, VideoStream.StreamType.DASH))

/**
 * A null list counts as nothing playing or showing.
 */
fun List<VideoAds>?.isAnyAdBeingPlayed(): Boolean = this != null && this.any { it.isAdsBeingPlayed() }
fun List<VideoAds>?.isAnyOverlayShowing(): Boolean = this != null && this.any { it.isOverlayShowing() }

fun ItemSearchParams.hasSeasonOrEpisode(): Boolean = season > 0 || episode > 0

/**
 * A blank expiresAt means the download never expires. Otherwise the expiry time itself already
 * counts as expired.
 */
fun DownloadDescriptor.isDownloadExpired(now: Long): Boolean =
    validity.expiresAt.isBlank().not() && validity.expiresAtTimestamp <= now

/**
 * Picks the rating to show. An empty or null list gives null. A single rating, or an empty
 * configured system, gives the first entry. Otherwise the entry whose type equals the system, or
 * null.
 */
fun List<Map<String, String>>?.findParentalRating(): Pair<String, String>? {
    val mapOfRatings = this
    val bindingContext: BindingContext = BindingContextHolder.bindingContext
    // Key paths containing "{{" are resolved as templates before the lookup
    val parentalGuidanceSystemPath = if ("app.parentalGuidanceSystem".contains("{{")) {
        bindingContext.resolve("app.parentalGuidanceSystem")
    } else "app.parentalGuidanceSystem"
    // Throws when app.parentalGuidanceSystem is missing or not a string, even if the ratings list
    // is empty.
    val parentalGuidanceSystem =
        bindingContext.data.getValueByKeyPath(parentalGuidanceSystemPath.split(".")) as? String
            ?: throw KeyPathLookupException("KeyPath lookup for path 'app.parentalGuidanceSystem' has failed.")

    return when {
        mapOfRatings.isNullOrEmpty() -> null
        mapOfRatings.size == 1 || parentalGuidanceSystem == "" -> buildRatingPair(mapOfRatings.first())
        else -> buildRatingPair(mapOfRatings.find { it["type"] == parentalGuidanceSystem })
    }
}

/**
 * {type: "MPAA", value: "PG-13"} gives ("rating_mpaa_pg_13", "PG-13"), and "R+" becomes "rplus". A
 * missing key turns into the text "null".
 */
private fun buildRatingPair(pgIcon: Map<String, String>?): Pair<String, String>? = pgIcon?.let { pgIconData ->
    try {
        val imageFileName = "${pgIconData["type"].toString().lowercase()}_${
            pgIconData["value"].toString().lowercase()
        }".replace("+", "plus").replace("-", "_")
        Pair("rating_${imageFileName}", pgIconData["value"].toString())
    } catch (e: Exception) {
        null
    }
}

/**
 * Adds the subscription period to the purchase time. An unrecognised period returns purchaseTime
 * unchanged. Calendar month addition clamps the day, so Jan 31 plus P1M lands on the last day of
 * February.
 */
fun IapPlugin.OnePurchase.computeSubscriptionEndTime(skuDetails: IapPlugin.SkuDetails): Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this.purchaseTime
    when (skuDetails.subscriptionPeriod) {
        "P1W" -> calendar.add(Calendar.DAY_OF_MONTH, 7)
        "P2W" -> calendar.add(Calendar.DAY_OF_MONTH, 14)
        "P1M" -> calendar.add(Calendar.MONTH, 1)
        "P2M" -> calendar.add(Calendar.MONTH, 2)
        "P3M" -> calendar.add(Calendar.MONTH, 3)
        "P6M" -> calendar.add(Calendar.MONTH, 6)
        "P1Y" -> calendar.add(Calendar.YEAR, 1)
    }
    return calendar.timeInMillis
}

/**
 * Periods outside the listed ones give an empty string.
 */
fun IapPlugin.SkuDetails.getLocalizedPeriodText(): String =
    when (this.subscriptionPeriod) {
        "P1W" -> { // weekly
            BindingContextHolder.context.getPluralString("iap.week", count = 1)
        }
        "P2W" -> { // 2 weeks
            BindingContextHolder.context.getPluralString("iap.week", count = 2)
        }
        "P1M" -> { // monthly
            BindingContextHolder.context.getPluralString("iap.month", count = 1)
        }
        "P2M" -> { // 2 months
            BindingContextHolder.context.getPluralString("iap.month", count = 2)
        }
        "P3M" -> { // 3 months
            BindingContextHolder.context.getPluralString("iap.month", count = 3)
        }
        "P6M" -> { // 6 months
            BindingContextHolder.context.getPluralString("iap.month", count = 6)
        }
        "P1Y" -> { // yearly
            BindingContextHolder.context.getPluralString("iap.year", count = 1)
        }
        else -> ""
    }

// region Utility Functions
private val indexPathRegex by lazy {
    // Matches a key followed by one or more bracketed indexes, such as "items[2][0]". Plain keys
    // such as "items" do not match.
    Regex("^([a-zA-Z0-9]+)(\\[(\\d+)\\])+$")
}

@Suppress("UNCHECKED_CAST")
fun Any.getValueByKeyPath(keyPath: List<String>): Any? {
    val node = this
    if (keyPath.isEmpty()) return null

    val keyName = keyPath.first()

    val retreivedObject: Any? = try {
        when (node) {
            is Map<*, *> -> {
                if (indexPathRegex.matches(keyName)) {
                    val keyAndIndexPath =
                        keyName.split("[").map { it.removeSubstring("]") }
                    val indexPath =
                        keyAndIndexPath.drop(1).map { it.toInt() }
                    getNestedValue(
                        (node[keyAndIndexPath.first()] as List<*>), indexPath
                    )
                } else {
                    node[keyName]
                }
            }

            else -> {
                // Only fields declared on the object's own class are found. Inherited fields throw
                // and fall into the catch.
                node::class.java.getDeclaredField(keyName).run {
                    isAccessible = true
                    get(node)
                }
            }
        }
    } catch (e: Exception) {
        // Bad casts, out-of-range indexes and missing fields are logged and give null. A missing
        // map key gives null without logging.
        AppLogger.error(e, "Failed to extract $keyName from object $node.")
        return null
    }

    return if (keyPath.size == 1) {
        retreivedObject
    } else {
        // A null intermediate value ends the walk with null.
        retreivedObject?.getValueByKeyPath(keyPath.drop(1))
    }
}

@Suppress("UNCHECKED_CAST")
private tailrec fun getNestedValue(rootList: List<*>, indexes: List<Int>): Any? {
    val index = indexes.first()
    if (indexes.size == 1) {
        return rootList[index]
    } else {
        val node = rootList[index]
        return getNestedValue((node as List<*>), indexes.drop(1))
    }
}

/**
 * Tells a key that is present with a null value, which returns null, apart from an absent key,
 * which returns defaultValue.
 */
fun <V> Map<String, V>.getOrDefaultValue(key: String, defaultValue: V): V? {
    return if (this.containsKey(key)) {
        this[key]
    } else {
        defaultValue
    }
}

/**
 * Both bounds are clamped to 0..size. For size 5, (3, 10) becomes subList(3, 5). The clamped
 * fromIndex must still not exceed toIndex.
 */
fun <T : Any> List<T>.safeSublist(fromIndex: Int, toIndex: Int): List<T> =
    this.subList(
        fromIndex.coerceAtMost(this.size).coerceAtLeast(0),
        toIndex.coerceAtMost(this.size).coerceAtLeast(0)
    )

/**
 * Pages are 1-based, so items before this page number (page - 1) * pageSize. With page 3, pageSize
 * 20, maxItems 50 and 20 items, 40 + 20 ≥ 50, so only 10 are kept.
 */
fun PaginatedResponse.limitItems(maxItems: Int): List<ContentItem> =
    if ((pageInfo.page - 1) * pageInfo.pageSize + data.size >= maxItems) {
        data.take(maxItems - (pageInfo.page - 1) * pageInfo.pageSize)
    } else {
        data
    }

/**
 * Uses the same count as limitItems. Reaching maxItems stops paging even if the server reports
 * more.
 */
fun PaginatedResponse.canLoadMore(maxItems: Int): Boolean =
    if ((pageInfo.page - 1) * pageInfo.pageSize + data.size >= maxItems) {
        false
    } else {
        pageInfo.hasMore
    }

/**
 * Lets callers treat null and empty alike, for example with the elvis operator.
 */
fun <T : Any> List<T>?.nullIfEmpty(): List<T>? {
    return if (this.isNullOrEmpty()) null else this
}
// endregion
