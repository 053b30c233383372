package base

import android.content.Context
import androidx.fragment.app.Fragment
import tv.accedo.one.app.OneApplication

/** The app's screens: their @Inject fields are set from the app's object graph when they attach. */
open class BaseFragment : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as OneApplication).graph.inject(this)
    }
}
