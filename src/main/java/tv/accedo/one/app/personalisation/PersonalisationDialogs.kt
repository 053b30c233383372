package tv.accedo.one.app.personalisation

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Shows the personalisation dialog, e.g. the sequence of preference questions after a sign-in. */
fun PersonalisationDialogFragment.Companion.show(fragmentManager: FragmentManager, uiMode: PersonalisationDialogFragment.UiMode) =
    newInstance(uiMode).also { it.show(fragmentManager, null) }

/** Shows the personalisation dialog and returns once it is closed. */
suspend fun PersonalisationDialogFragment.Companion.showAndAwait(fragmentManager: FragmentManager, uiMode: PersonalisationDialogFragment.UiMode) {
    val dialog = show(fragmentManager, uiMode)
    suspendCancellableCoroutine<Unit> { continuation ->
        dialog.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (continuation.isActive) continuation.resume(Unit)
            }
        })
    }
}
