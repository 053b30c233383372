/*
 * Builds one level of the More menu as a RecyclerView. onViewCreated configures the navigation bar
 * from the MoreItemsArguments. Whenever the auth state changes, it rereads the items from the
 * config, filters them for the sign-in state and passes them through expandSubscriptionItems. The
 * inner adapter picks a holder from each item's type string and gives every holder the shared
 * callback, the auth state and the host's click listener. The adapter also records which items are
 * loading, so a row can be redrawn alone when that changes.
 */
package tv.accedo.one.app.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.expandSubscriptionItems
import app.ext.filterVisibleItems
import app.ext.findItemByInternalId
import app.ext.hasAccounts
import app.more.ActionItemHolder
import app.more.ButtonHolder
import app.more.ImageTextItemHolder
import app.more.OptionsHolder
import app.more.PersonalisationItemHolder
import app.more.RadioGroupItemHolder
import app.more.SwitchHolder
import app.more.TextHolder
import app.more.TitleHolder
import app.morelist.MoreItemViewHolder
import app.user.PreferencesDataStore
import app.user.UserDataStore
import base.BaseFragment
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import common.MoreItemsArguments
import common.MoreItemsCallback
import javax.inject.Inject
import tv.accedo.one.app.customview.OneNavigationBar
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.config.MoreItem

/**
 * A list of the More screen: the config's More items, or the sub-items of the item that its
 * arguments name, each as the row of its type; the items that the user may see, for their sign-in
 * state. Clicks go to the listener that the host sets.
 */
class MoreItemsFragment : BaseFragment() {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    lateinit var preferencesDataStore: PreferencesDataStore

    /** The activity's, shared with the personalisation dialog that the row opens. */
    private val personalisationViewModel: PersonalisationViewModel by activityViewModels { defaultViewModelProviderFactory }

    /**
     * Read at each bind, so a listener set later reaches only rows bound after it.
     */
    private var itemClickListener: ((MoreItemsCallback?, MoreItem) -> Unit)? = null
    /**
     * Created with the fragment rather than its view, so itemsCallback works before onViewCreated
     * and the loading set survives a recreated view.
     */
    private val adapter = ItemsAdapter()

    /**
     * Lets the host mark items as loading through the adapter.
     */
    val itemsCallback: MoreItemsCallback get() = adapter

    fun setOnItemClickListener(listener: (MoreItemsCallback?, MoreItem) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.more_items, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = MoreItemsArguments.fromBundle(requireArguments())
        view.findViewById<OneNavigationBar>(R.id.navigation_bar).run {
            // Only sub-item lists show the bar; the top level hides it.
            visibility = if (arguments.isSubItem) View.VISIBLE else View.GONE
            setCenter(NavBar.NavBarStyle.Item("TEXT", BindingContextHolder.context.bindString(arguments.title)), BindingContextHolder.bindingContext)
            if (arguments.hasCloseButton) {
                // A DrawerArrowDrawable at progress 1 is drawn as the back arrow. Its click pops
                // this list off the parent's back stack.
                toolbar.navigationIcon = DrawerArrowDrawable(context).apply { progress = 1f }
                toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
            }
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MoreItemsFragment.adapter
        }
        // Observed for the view's lifetime. Each auth change rebuilds the whole list, since which
        // items are visible depends on whether the user is logged in.
        userDataStore.authStateFlow.asLiveData().observe(viewLifecycleOwner) { authState ->
            val s3Config = configRepository.s3ConfigOrDefault
            // With an internalId, the list is that item's sub-items. If no item has that id, or
            // its items are null, the list falls back to the top-level More items.
            val items = arguments.internalId?.let { s3Config.more.findItemByInternalId(it)?.items } ?: s3Config.more
            adapter.authState = authState
            adapter.items = items
                .filterVisibleItems(BindingContextHolder.bindingContext, s3Config.hasAccounts(), authState == AuthState.LOGGED_IN)
                .expandSubscriptionItems()
            // A full refresh, because the filtered list can change in length.
            adapter.notifyDataSetChanged()
        }
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<MoreItemViewHolder>(), MoreItemsCallback {
        /**
         * Replaced whole on each auth change; adapter positions index into this list.
         */
        override var items: List<MoreItem> = emptyList()
        var authState = AuthState.LOGGED_OUT
        private val loadingItems = mutableSetOf<MoreItem>()

        override fun isLoading(item: MoreItem) = item in loadingItems

        override fun setLoading(item: MoreItem, loading: Boolean) {
            if (loading) loadingItems.add(item) else loadingItems.remove(item)
            // indexOf relies on MoreItem equality. An item no longer in the list gives -1, which
            // updates the set but redraws nothing.
            items.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        }

        override fun getItemCount() = items.size

        /**
         * A language selectionList gets LANGUAGE. Other types get their index in ROW_TYPES, e.g.
         * button gives 2, and an unknown type gives -1.
         */
        override fun getItemViewType(position: Int): Int = items[position].let { item ->
            if (item.type == "selectionList" && item.subType == "language") LANGUAGE else ROW_TYPES.indexOf(item.type)
        }

        /**
         * Maps the view type back to a type string. Both -1 and LANGUAGE give null from getOrNull,
         * so LANGUAGE picks OptionsHolder and any unknown type picks ActionItemHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreItemViewHolder = when (ROW_TYPES.getOrNull(viewType)) {
            "title" -> TitleHolder(parent)
            "text" -> TextHolder(parent)
            "button" -> ButtonHolder(parent)
            "checkBox" -> SwitchHolder(parent, preferencesDataStore)
            "selectionList" -> RadioGroupItemHolder(parent, preferencesDataStore)
            "imageText" -> ImageTextItemHolder(parent)
            "personalisation" -> PersonalisationItemHolder(parent, personalisationViewModel)
            else -> if (viewType == LANGUAGE) OptionsHolder(parent, configRepository, preferencesDataStore) else ActionItemHolder(parent)
        }

        override fun onBindViewHolder(holder: MoreItemViewHolder, position: Int) {
            // Holders are recycled, so the callback, auth state and listener are set again on
            // every bind, before bind runs.
            holder.callback = this
            holder.authState = authState
            holder.itemClickListener = itemClickListener
            holder.bind(items[position], BindingContextHolder.bindingContext)
        }
    }

    private companion object {
        /**
         * The order fixes the view type numbers, so getItemViewType and onCreateViewHolder both
         * depend on it.
         */
        val ROW_TYPES = listOf("title", "text", "button", "checkBox", "selectionList", "imageText", "personalisation")
        /**
         * 100 lies beyond the seven indices of ROW_TYPES, so it never collides with a row type.
         */
        const val LANGUAGE = 100
    }
}
