package app.layout

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.binding.BindingContextLoader
import app.binding.ConditionEvaluator
import app.binding.bindingContextOf
import app.ext.ContextUtils
import app.ext.ThemeUtils
import logging.AppLogger
import app.ui.ViewUtils
import app.util.BitmapUtils
import app.factory.ViewFactory
import app.factory.ViewIds
import com.google.android.flexbox.FlexboxLayout
import components.json.ComponentJsonParser
import components.json.ItemStyle
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.components.CornerRadius
import tv.accedo.one.core.model.components.Gutter
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.closestValue
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * Utility object for ViewFactory UI building operations.
 * Contains helper functions for creating and configuring FlexboxLayout.LayoutParams,
 * Gutter sizing, ImageView scale types, drawable loading, empty view replacement,
 * and responsive value resolution from component models.
 */
object ViewFactoryUtils {

    /**
     * Loads an icon drawable by name and optionally applies a tint color.
     */
    fun loadIconDrawable(context: Context, iconName: String, color: Int = 0): Drawable? {
        if (iconName.isEmpty()) return null
        // Lookup order is drawable resource, then asset, then the "generic_error" resource. An
        // empty name returns null before any fallback.
        var drawable: Drawable? = ContextUtils.getDrawableResource(context, iconName)
        if (drawable == null) {
            drawable = ContextUtils.getDrawableAsset(context, iconName)
            if (drawable == null) {
                drawable = ContextUtils.getDrawableResource(context, "generic_error")
            }
        }
        // A color of 0 means "no tint", so fully transparent black cannot be applied as a tint.
        if (color != 0 && drawable != null) {
            drawable.setTint(color)
        }
        return drawable
    }

    /**
     * Inserts a view built from the empty feed template right after the placeholder view,
     * then hides this view and its sibling view.
     */
    suspend fun ViewGroup.replaceWithEmptyView(
        component: OneComponent,
        bindingContext: BindingContext,
        feedContext: BindingContext,
        emptyFeedTemplate: ContainerTemplate?,
        viewFactory: ViewFactory,
        actionListener: ViewFactory.ActionListener?,
        pageProperties: Map<String, Any?>?,
        containerProperties: Map<String, Any?>?,
        itemTemplateProperties: Map<String, Any?>?
    ) {
        // Found before the empty view is inserted, which would otherwise be the sibling.
        val sibling = ViewUtils.findSiblingView(this)
        try {
            // Each missing precondition throws IllegalArgumentException so control skips straight
            // to the catch and finally, which only hide the views.
            if (emptyFeedTemplate == null) throw IllegalArgumentException()
            val placeholder = ViewUtils.findPlaceholderView(this) ?: throw IllegalArgumentException()
            val parent = placeholder.parent as? ViewGroup ?: throw IllegalArgumentException()
            val index = parent.indexOfChild(placeholder)

            val view = viewFactory.createView(
                context, emptyFeedTemplate.component, emptyFeedTemplate,
                actionListener, pageProperties, containerProperties, itemTemplateProperties
            )
            view.setTag(ViewIds.componentTag, component)
            view.setTag(ViewIds.feedContextTag, feedContext)
            (view as? ViewFactory.BindableView)?.apply {
                // The empty view is bound with the feed context attached, so its bindings resolve
                // against the feed that came back empty.
                bind(bindingContext.merge(feedContext))
                afterBind()
            }
            // Inserting at index + 1 puts the empty view directly after the placeholder inside the
            // placeholder's own parent, which need not be this view group.
            parent.addView(view, index + 1)
        } catch (e: IllegalArgumentException) {
            // No empty template or placeholder: this view is only hidden
        } finally {
            // This runs whether or not the empty view was inserted, and also when create or bind
            // throws, so the original view and its sibling are always hidden.
            visibility = View.GONE
            sibling?.visibility = View.GONE
        }
    }

    /**
     * Scales a drawable to the specified width and height, returning a BitmapDrawable.
     */
    fun scaleDrawable(context: Context, drawable: Drawable, width: Int, height: Int): Drawable {
        var bitmap = BitmapUtils.toBitmap(drawable, width, height)
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // The context's resources give the BitmapDrawable the display density.
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Converts a [Gutter] enum to pixel value based on device type (tablet/phone).
     */
    fun Gutter.getGutterSize(context: Context): Int {
        // Sizes are in dp and are larger on tablets. MEDIUM on a phone at density 2 becomes 16 px.
        val size = if (ContextUtils.isTablet(context)) {
            when (this) {
                Gutter.NONE -> 0
                Gutter.SMALL -> 10
                Gutter.MEDIUM -> 20
                Gutter.LARGE -> 30
            }
        } else {
            when (this) {
                Gutter.NONE -> 0
                Gutter.SMALL -> 4
                Gutter.MEDIUM -> 8
                Gutter.LARGE -> 16
            }
        }
        return ContextUtils.dpToPx(context, size)
    }

    /**
     * Resolves a size from the desired size, from the helper size and aspect ratio,
     * or else from the [RelativeSize] layout constant.
     */
    fun resolveSize(context: Context, relativeSize: RelativeSize, desiredSize: HashMap<SizeEnum, Int>, helperSize: HashMap<SizeEnum, Int>, aspectRatios: HashMap<SizeEnum, String>): Int {
        if (desiredSize.isNotEmpty()) {
            // An explicit desired size takes priority over the aspect ratio and over the relative
            // size.
            return ContextUtils.dpToPx(context, getClosestInt(context, desiredSize, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        if (desiredSize.isEmpty() && helperSize.isNotEmpty() && aspectRatios.isNotEmpty() && parseAspectRatio(context, aspectRatios).first != 0) {
            val resolvedHeight = calculateAspectHeight(context, helperSize, aspectRatios)
            return ContextUtils.dpToPx(context, resolvedHeight)
        }
        // With no explicit size and no ratio-based size, the enum constant is used directly; it is
        // never converted with dpToPx.
        return toLayoutSize(relativeSize)
    }

    /**
     * Creates FlexboxLayout.LayoutParams from a RelativeSizes model.
     * Applies width/height based on contentWidth, contentHeight (overrides), or just relativeSizes.
     */
    fun createContentFlexParams(context: Context, relativeSizes: RelativeSizes, contentWidth: HashMap<SizeEnum, Int>, contentHeight: HashMap<SizeEnum, Int>, aspectRatios: HashMap<SizeEnum, String>, margins: Margins, weight: Float): FlexboxLayout.LayoutParams {
        var width: Int
        var height: Int
        // Explicit pixel sizes are used only when both width and height maps have entries.
        if (contentWidth.isNotEmpty() && contentHeight.isNotEmpty()) {
            width = ContextUtils.dpToPx(context, getClosestInt(context, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
            height = ContextUtils.dpToPx(context, getClosestInt(context, contentHeight, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            // With only one content dimension set, the other dimension's map becomes the helper. A
            // contentWidth of 320 with "16:9" gives a height of 180 dp before conversion to
            // pixels.
            width = if (contentHeight.isNotEmpty() && aspectRatios.isNotEmpty() && parseAspectRatio(context, aspectRatios).second != 0) {
                ContextUtils.dpToPx(context, calculateAspectWidth(context, contentHeight, aspectRatios))
            } else {
                resolveSize(context, relativeSizes.width, contentWidth, contentHeight, aspectRatios)
            }
            height = resolveSize(context, relativeSizes.height, contentHeight, contentWidth, aspectRatios)
        }
        return createFlexLayoutParams(context, width, height, margins, weight)
    }

    /**
     * Creates FlexboxLayout.LayoutParams from fixed pixel width/height.
     */
    fun createFixedFlexParams(context: Context, width: Int, height: Int, margins: Margins, weight: Float): FlexboxLayout.LayoutParams {
        return createFlexLayoutParams(context, width, height, margins, weight)
    }

    /**
     * Creates FlexboxLayout.LayoutParams from a RelativeSizes model using the enum-based sizing.
     */
    fun createRelativeFlexParams(context: Context, relativeSizes: RelativeSizes, margins: Margins, weight: Float): FlexboxLayout.LayoutParams {
        return createFlexLayoutParams(context, toLayoutSize(relativeSizes.width), toLayoutSize(relativeSizes.height), margins, weight)
    }

    /**
     * Returns the screen size bucket [SizeEnum] for the current device.
     */
    fun Context.getScreenSizeEnum(): SizeEnum {
        // Tablets always map to xxl, whatever their width.
        if (ContextUtils.isTablet(this)) {
            return SizeEnum.xxl
        }
        // System display metrics are used rather than the context's own resources. For 1080 px at
        // density 2.625, 1080 / 2.625 = 411 dp, which falls in md.
        val metrics = Resources.getSystem().displayMetrics
        val dpWidth = (metrics.widthPixels / metrics.density).toInt()
        return when {
            dpWidth >= 1024 -> SizeEnum.xxl
            dpWidth in 768..1023 -> SizeEnum.xl
            dpWidth in 414..767 -> SizeEnum.lg
            dpWidth in 375..413 -> SizeEnum.md
            dpWidth in 320..374 -> SizeEnum.sm
            else -> SizeEnum.xs
        }
    }

    /**
     * Core helper to create FlexboxLayout.LayoutParams with given dimensions, margins, and flexGrow.
     */
    fun createFlexLayoutParams(context: Context, width: Int, height: Int, margins: Margins, weight: Float): FlexboxLayout.LayoutParams {
        val layoutParams = FlexboxLayout.LayoutParams(width, height)
        // A margin with no entry for any screen size becomes 0.
        val left = ContextUtils.dpToPx(context, getClosestInt(context, margins.left, 0))
        val top = ContextUtils.dpToPx(context, getClosestInt(context, margins.top, 0))
        val right = ContextUtils.dpToPx(context, getClosestInt(context, margins.right, 0))
        val bottom = ContextUtils.dpToPx(context, getClosestInt(context, margins.bottom, 0))
        layoutParams.setMargins(left, top, right, bottom)
        layoutParams.flexGrow = weight
        return layoutParams
    }

    /**
     * Converts a [RelativePosition] to Android Gravity flags.
     */
    fun toGravity(textAlignment: RelativePosition): Int {
        return when (textAlignment) {
            RelativePosition.START -> Gravity.START
            RelativePosition.CENTER -> Gravity.CENTER
            RelativePosition.END -> Gravity.END
        }
    }

    /**
     * Calculates height from width and an aspect ratio string.
     */
    fun calculateAspectHeight(context: Context, width: HashMap<SizeEnum, Int>, aspectRatios: HashMap<SizeEnum, String>): Int {
        // The ratio is applied to the closest width in dp, with integer division. For width 320
        // and "16:9": 320 * 9 / 16 = 180.
        val (ratioWidth, ratioHeight) = parseAspectRatio(context, aspectRatios)
        return (getClosestInt(context, width, 0) * ratioHeight) / ratioWidth
    }

    private fun calculateAspectWidth(context: Context, height: HashMap<SizeEnum, Int>, aspectRatios: HashMap<SizeEnum, String>): Int {
        val (ratioWidth, ratioHeight) = parseAspectRatio(context, aspectRatios)
        return (getClosestInt(context, height, 0) * ratioWidth) / ratioHeight
    }

    /**
     * Determines the number of grid columns from item templates and weight map.
     */
    fun getGridColumnCount(context: Context, itemTemplates: List<ItemTemplateRule>, weightSum: HashMap<SizeEnum, Float>): Int {
        if (itemTemplates.isEmpty()) return 1
        // Templates are matched against a view context whose index is 0, so the rule chosen for
        // the first item decides the column count for the whole grid.
        val viewContext = createViewContext(0)
        val dataContext: BindingContext = BindingContextHolder.Companion.load(viewContext)
        val matchingTemplate = itemTemplates.findFirstMatchingRule(dataContext) ?: return 1
        val totalColumns = getClosestFloat(context, weightSum).toInt()
        // The template weight is truncated and clamped to the range 1..totalColumns. With
        // weightSum 4, a weight of 2 gives 2, a weight of 6 gives 4, and a weight of 0.5 gives 1.
        return maxOf(minOf(getClosestFloat(context, matchingTemplate.templateWeights).toInt(), totalColumns), 1)
    }

    /**
     * Returns the grid column count for a [GridComponent].
     */
    fun GridComponent.getGridComponentColumns(context: Context): Int {
        return getGridColumnCount(context, this.itemTemplates, this.weightSum)
    }

    /**
     * Converts an [ImageComponent.ContentMode] to an Android [ImageView.ScaleType].
     */
    fun toScaleType(contentMode: ImageComponent.ContentMode): ImageView.ScaleType {
        return when (contentMode) {
            ImageComponent.ContentMode.SCALE_ASPECT_FILL -> ImageView.ScaleType.CENTER_CROP
            ImageComponent.ContentMode.SCALE_ASPECT_FIT -> ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * Finds the index of the first matching item template rule for the given binding context.
     */
    fun List<ItemTemplateRule>.findMatchingRuleIndex(bindingContext: BindingContext): Int {
        for ((index, rule) in this.withIndex()) {
            try {
                // A rule without a condition matches unconditionally. Later rules are never
                // evaluated after a match, so rule order matters.
                val condition = rule.condition ?: return index
                if (ConditionEvaluator.evaluate(condition, bindingContext)) {
                    return index
                }
            } catch (e: Exception) {
                AppLogger.error(e)
            }
        }
        // -1 means no rule matched.
        return -1
    }

    /**
     * Returns the corner radius in pixels, resolved from component or theme properties.
     */
    fun getCornerRadiusPx(context: Context, containerProperties: Map<String, Any?>, itemTemplateRuleProperties: Map<String, Any?>, applyCornerRadius: Boolean): Int {
        val style = ItemStyle()
        val cornerRadius = if (applyCornerRadius) {
            val cornerRadiusValue: String = try {
                val key = style.getCornerRadiusKey()
                // Precedence is item template properties first, then container properties, then
                // the theme. A key that is present but null yields an empty string and does not
                // fall through to the theme.
                if (itemTemplateRuleProperties.containsKey(key)) {
                    itemTemplateRuleProperties[key]?.toString() ?: ""
                } else if (!containerProperties.containsKey(key)) {
                    ThemeUtils.themeFor(BindingContextHolder.bindingContext).cornerRadius.toString()
                } else {
                    containerProperties[key]?.toString() ?: ""
                }
            } catch (e: Exception) {
                ""
            }
            ComponentJsonParser.parseEnum<CornerRadius>(cornerRadiusValue, CornerRadius::class.java, false)
        } else {
            CornerRadius.NONE
        }
        return ContextUtils.dpToPx(context, cornerRadius.value)
    }

    /**
     * Parses an aspect ratio string (e.g. "16:9") into a width-height [Pair].
     * Returns (0, 0) if the string cannot be parsed.
     */
    fun parseAspectRatio(context: Context, aspectRatios: HashMap<SizeEnum, String>): Pair<Int, Int> {
        return try {
            val parts = getClosestAspectRatio(context, aspectRatios).split(":")
            Pair(parts[0].toInt(), parts[1].toInt())
        } catch (e: Exception) {
            Pair(0, 0)
        }
    }

    /**
     * Converts a [RelativeSize] to an Android layout size constant.
     */
    fun toLayoutSize(relativeSize: RelativeSize): Int {
        return when (relativeSize) {
            RelativeSize.FILL_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT
            RelativeSize.FIT_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Retrieves the closest float value from the map for the current screen size.
     */
    fun getClosestFloat(context: Context, sizeMap: HashMap<SizeEnum, Float>, default: Float = 1f): Float {
        val screenSizeEnum = context.getScreenSizeEnum()
        // When the map has no usable entry, the default is returned; for weights this is 1.
        return sizeMap.closestValue(screenSizeEnum) ?: default
    }

    /**
     * Retrieves the closest integer value from the map for the current screen size.
     */
    fun getClosestInt(context: Context, sizeMap: HashMap<SizeEnum, Int>, default: Int): Int {
        val screenSizeEnum = context.getScreenSizeEnum()
        return sizeMap.closestValue(screenSizeEnum) ?: default
    }

    /**
     * Retrieves the closest aspect ratio string from the map for the current screen size.
     */
    fun getClosestAspectRatio(context: Context, sizeMap: HashMap<SizeEnum, String>): String {
        val key = context.getScreenSizeEnum()
        // "16:9" is used when no ratio is configured for any size.
        return sizeMap.closestValue(key) ?: "16:9"
    }

    /**
     * Finds the first matching item template rule given a binding context.
     */
    fun List<ItemTemplateRule>.findFirstMatchingRule(bindingContext: BindingContext): ItemTemplateRule? {
        for (rule in this) {
            try {
                val condition = rule.condition
                // A null condition matches unconditionally. The first match wins, and a throwing
                // condition is logged and skipped.
                if (condition == null || ConditionEvaluator.evaluate(condition, bindingContext)) {
                    return rule
                }
            } catch (e: Exception) {
                AppLogger.error(e)
            }
        }
        return null
    }

    /**
     * Creates a [BindingContextLoader] with the given global index.
     */
    fun createViewContext(globalIndex: Int): BindingContextLoader {
        // The index is exposed to conditions under the name "viewContext".
        return bindingContextOf("viewContext", mapOf("index" to globalIndex))
    }

    /**
     * Determines whether a [GridComponent] should render in multi-column mode based on its item templates and weight map.
     */
    fun GridComponent.hasMultipleColumns(context: Context): Boolean {
        val itemTemplates = this.itemTemplates
        val weightSums = this.weightSum
        return getGridColumnCount(context, itemTemplates, weightSums) > 1
    }

    /**
     * Creates [LinearLayout.LayoutParams] with size, margins and gravity taken from the given models.
     */
    fun createLinearLayoutParams(context: Context, relativeSizes: RelativeSizes, margins: Margins, relativePosition: RelativePosition): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(toLayoutSize(relativeSizes.width), toLayoutSize(relativeSizes.height))
        val left = ContextUtils.dpToPx(context, getClosestInt(context, margins.left, 0))
        val top = ContextUtils.dpToPx(context, getClosestInt(context, margins.top, 0))
        val right = ContextUtils.dpToPx(context, getClosestInt(context, margins.right, 0))
        val bottom = ContextUtils.dpToPx(context, getClosestInt(context, margins.bottom, 0))
        layoutParams.setMargins(left, top, right, bottom)
        layoutParams.gravity = toGravity(relativePosition)
        return layoutParams
    }
}
