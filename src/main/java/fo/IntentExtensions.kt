/*
 * Wraps this intent in a system chooser with the given title.
 */
package fo

import android.content.Intent

fun Intent.createChooserIntent(title: String) = Intent.createChooser(this, title)
