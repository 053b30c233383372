package app.ext

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import image.PlaceholderDecoder
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContextHolder

/**
 * Runs the callback once, on the first global layout pass where the view has a non-zero width or
 * height. Zero-size passes keep the listener registered so the callback waits for a real
 * measurement.
 */
fun <T : View> T.whenLaidOut(callback: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((measuredWidth > 0) || (measuredHeight > 0)) {
                    // The listener is removed before the callback runs, so a layout triggered
                    // inside the callback cannot run it again.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callback()
                }
            }
        },
    )
}

/**
 * Returns this view or its nearest ancestor whose class is exactly `clazz`.
 * Returns `null` if neither this view nor any of its ancestors match.
 */
fun <T : View> View.findAncestorOfType(clazz: Class<T>): T? {
    // This is an exact class match, so subclasses of clazz are skipped, unlike
    // findDescendantOfType.
    if (javaClass == clazz) {
        @Suppress("UNCHECKED_CAST") // Castable per `javaClass == clazz`.
        return this as T
    }

    val parent = parent
    if (parent is ViewGroup) {
        return parent.findAncestorOfType(clazz)
    }
    return null
}

/**
 * Depth-first, pre-order search. This view is tested before its children, and the first match in
 * child order wins.
 */
fun View.findDescendant(predicate: (View) -> Boolean): View? {
    if (predicate(this)) {
        return this
    }

    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val result = getChildAt(i).findDescendant(predicate)
            if (result != null) {
                return result
            }
        }
    }

    return null
}

/**
 * Traverses the view hierarchy depth-first and returns first occurrence of a descendant of `clazz`,
 * or the subject itself. Returns `null` if none found.
 */
fun <T : View> View.findDescendantOfType(clazz: Class<T>): T? {
    // isInstance also accepts subclasses of clazz.
    if (clazz.isInstance(this)) {
        @Suppress("UNCHECKED_CAST") // Castable per `clazz.isInstance(this)`.
        return this as T
    }

    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val result = child.findDescendantOfType(clazz)
            if (result != null) {
                return result
            }
        }
    }

    return null
}

suspend fun View.getPlaceholderDrawable(imageUrl: String?) =
    withContext(Dispatchers.Default) {
        if (imageUrl.isNullOrBlank()) {
            // No image: fall back to the theme's secondary page background color.
            ColorDrawable(resolveColor(BindingContextHolder.bindingContext, "theme.color.pageSecondaryBackground"))
        } else {
            // Decode a tiny placeholder bitmap (10px on its longer side) keeping the view's aspect ratio.
            val iconMeasuredWidth: Int
            val iconMeasuredHeight: Int
            // Example: a 1920x1080 view gives 1080 / 1920 * 10 = 5.625, which rounds to 6, so the
            // placeholder is 10x6. A square view gives 10x10.
            if ((measuredHeight > 0) && (measuredWidth > 0)) {
                val highestDimension = measuredHeight.coerceAtLeast(measuredWidth)
                val lowestDimension = measuredHeight.coerceAtMost(measuredWidth)
                val smallest = 10
                val s = (lowestDimension.toFloat() / highestDimension * smallest).roundToInt()
                    .coerceAtLeast(1) // Avoids sub-pixel images.
                iconMeasuredWidth = if (measuredWidth > measuredHeight) smallest else s
                iconMeasuredHeight = if (measuredHeight > measuredWidth) smallest else s
            } else {
                // Views not measured yet get a square 10x10 placeholder.
                iconMeasuredWidth = 10
                iconMeasuredHeight = 10
            }
            val placeholderBitmap = PlaceholderDecoder.decode(
                imageUrl,
                iconMeasuredWidth,
                iconMeasuredHeight,
            )
            BitmapDrawable(resources, placeholderBitmap)
        }
    }

fun View.clearRootFocus() {
    // The root view must be a ViewGroup, otherwise this cast throws.
    val rootViewGroup = rootView as ViewGroup
    val savedDescendantFocusability = rootViewGroup.descendantFocusability
    // Blocking descendants during clearFocus keeps focus from landing straight back on a child.
    // The saved setting is restored afterwards.
    rootViewGroup.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    rootViewGroup.clearFocus()
    rootViewGroup.descendantFocusability = savedDescendantFocusability
}

fun View.setPaddingTop(padding: Int): View {
    setPadding(paddingLeft, padding, paddingRight, paddingBottom)
    return this
}

fun TextView.fadeInText(string: String, millis: Long = 250) {
    // Starts fully transparent so the text swap is not visible, then fades to opaque over millis
    // (250 ms by default).
    alpha = 0f
    this.text = string
    animate().setDuration(millis).alpha(1f)
}
