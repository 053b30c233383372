package base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import tv.accedo.one.app.OneApplication

/** The app's screens: their @Inject fields are set from the app's object graph when they attach. */
open class BaseFragment : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as OneApplication).graph.inject(this)
    }

    /** View models whose constructors take the graph's objects come from the graph. */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        (requireContext().applicationContext as OneApplication).graph.viewModelFactory(super.getDefaultViewModelProviderFactory())
}
