/*
 * Synchronously pops each back-stack entry counted at the start, then returns the same manager.
 */
package app.ext

import androidx.fragment.app.FragmentManager

fun FragmentManager.popAllBackStack(): FragmentManager =
    this.apply {
        for (i in 0 until backStackEntryCount) {
            popBackStackImmediate()
        }
    }
