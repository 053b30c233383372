/*
 * A vertical, centred column built in code from an icon, a title, a description and a button. The
 * title, description and icon properties read and write those child views directly. The button
 * stays hidden until setAction gives it text and a click handler, and the icon hides itself when
 * set to null.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hallmarkchannel.awe.R

/** Says why a screen has nothing to show: an icon, a title, a description and maybe an action. */
class NoResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context, null, 0, R.style.Title)
    private val descriptionView = TextView(context, null, 0, R.style.Body)
    private val actionButton = Button(context)

    var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
        }
    var description: CharSequence
        get() = descriptionView.text
        set(value) {
            descriptionView.text = value
        }
    var iconDrawable: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
            // GONE, not INVISIBLE, so a view without an icon leaves no empty space above the
            // title.
            iconView.visibility = if (value == null) GONE else VISIBLE
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        listOf(iconView, titleView, descriptionView, actionButton).forEach { addView(it) }
        // Hidden until setAction runs; later calls to setAction replace the text and handler on
        // the same button.
        actionButton.visibility = GONE
    }

    fun setAction(text: CharSequence, onClick: () -> Unit) {
        actionButton.text = text
        actionButton.setOnClickListener { onClick() }
        actionButton.visibility = VISIBLE
    }
}
