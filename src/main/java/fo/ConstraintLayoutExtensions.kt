/*
 * Copies the layout's constraints, changes them through h0 with the given width and height, and
 * applies the result back to the layout.
 */
package fo

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintLayout.applyConstraintDimensions(width: Int, height: Int) =
    ConstraintSet().run {
        clone(this@applyConstraintDimensions)
        h0(width, height)
        applyTo(this@applyConstraintDimensions)
    }
