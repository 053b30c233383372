package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** Spins while something loads. */
class LoadingSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    fun setLoading(loading: Boolean) {
        isIndeterminate = loading
    }
}
