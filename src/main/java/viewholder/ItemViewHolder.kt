package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.factory.ViewFactory
import tv.accedo.one.core.databinding.BindingContext

/** Holds the view of one item of a slider. */
class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    suspend fun bind(bindingContext: BindingContext) {
        (itemView as? ViewFactory.BindableView)?.bind(bindingContext)
    }

    /** Shows the view again once it shows its new item. */
    fun reset() {
        itemView.visibility = View.VISIBLE
    }
}
