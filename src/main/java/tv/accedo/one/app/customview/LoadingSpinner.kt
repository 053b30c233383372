/*
 * A ProgressBar whose spinning and visibility always change together; configure also tints it.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.ColorInt

/** Spins while something loads. */
class LoadingSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so the views around it
     * do not shift when loading stops.
     */
    fun setLoading(loading: Boolean) {
        isIndeterminate = loading
        visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /** Whether it spins, in the given colour. */
    fun configure(loading: Boolean, @ColorInt color: Int) {
        setLoading(loading)
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
