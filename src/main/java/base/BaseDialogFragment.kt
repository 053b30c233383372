package base

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.hallmarkchannel.awe.R
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.customview.LoadingSpinner

/** The app's dialogs: their @Inject fields are set from the app's object graph when they attach. */
open class BaseDialogFragment : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as OneApplication).graph.inject(this)
    }

    /** Spins the dialog's loading spinner, if its view has one, while [loading]. */
    fun setLoading(loading: Boolean) {
        view?.findViewById<LoadingSpinner>(R.id.loading_spinner)?.run {
            setLoading(loading)
            visibility = if (loading) android.view.View.VISIBLE else android.view.View.GONE
        }
    }
}
