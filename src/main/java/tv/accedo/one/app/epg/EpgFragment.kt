/*
 * Shows a channel schedule grid driven by the view model's loading state. A loading state shows
 * only the spinner, a loaded state builds the grid and its adapter from the view model's
 * schedules, and an empty or null state shows the empty-state layout. Schedules are requested only
 * when the state is not already loaded, so a recreated view reuses what the view model holds.
 * Picking a program navigates to the details screen with its channel and schedule ids, and each
 * resume sends a screen-view analytics event.
 */
package tv.accedo.one.app.epg

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hallmarkchannel.awe.R
import app.view.binding.EpgFragmentBinding
import app.ext.ContextUtils
import app.ext.getColorCompat
import app.ext.isTvDevice
import app.ext.setPaddingTop
import app.binding.bindingContextOf
import base.BaseFragment
import javax.inject.Inject
import javax.inject.Provider
import app.epg.schedule.ChannelScheduleAdapter
import app.epg.schedule.EpgDetailsFragmentArgs
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder

class EpgFragment : BaseFragment() {
    /**
     * Held only between onCreateView and onDestroyView; clearing it in onDestroyView lets the old
     * view hierarchy be released while the fragment instance outlives its view.
     */
    private var binding: EpgFragmentBinding? = null

    /**
     * Built once per fragment on first use and shared by the analytics event and the adapter, so
     * both see the same screen title and type.
     */
    private val bindingContext: BindingContext by lazy {
        BindingContextHolder.withVariables(
            bindingContextOf(
                "screen", mapOf(
                    "title" to BindingContextHolder.getString("programlist.title"),
                    "type" to "programList"
                )
            )
        )
    }

    @Inject
    lateinit var networkTimeProvider: Provider<Long>

    @Inject
    lateinit var analytics: OneAnalytics

    private val viewModel: ProgramListViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = binding ?: EpgFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, not just on first creation, so coming back to this screen counts
        // as another view.
        analytics.track("screen.view", bindingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let { bind ->

            if (isTvDevice(requireContext())) {
                bind.root.setPaddingTop(resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height))
            }

            bind.root.background = ColorDrawable(
                bind.root.context.getColorCompat(com.hallmarkchannel.awe.R.color.pageBackground)
            )

            bind.loadingSpinner.setLoading(false)

            // Observed with the view lifecycle, so updates stop when the view is destroyed, and
            // LiveData redelivers the latest state to a newly created view.
            viewModel.state.observe(viewLifecycleOwner) { state ->

                when (state) {
                    ProgramListViewModel.State.ALL_SCHEDULES_LOADING -> {
                        bind.recyclerViewChannels.visibility = View.GONE
                        bind.loadingSpinner.visibility = View.VISIBLE
                        bind.noResultLayout.visibility = View.GONE
                    }
                    ProgramListViewModel.State.ALL_SCHEDULES_LOADED -> {
                        val recyclerView = bind.recyclerViewChannels

                        // A new layout manager and adapter are built on each loaded emission. The
                        // grid has viewModel.spanCount columns and scrolls vertically only when
                        // channelViewType is 2; otherwise the grid itself does not scroll.
                        recyclerView.layoutManager = object : GridLayoutManager(
                            requireContext(),
                            viewModel.spanCount,
                            RecyclerView.VERTICAL,
                            false
                        ) {
                            override fun canScrollVertically() =
                                viewModel.channelViewType == 2
                        }

                        recyclerView.adapter = ChannelScheduleAdapter(
                            bindingContext = bindingContext,
                            channelViewType = viewModel.channelViewType,
                            networkTimeProvider = networkTimeProvider,
                            onItemSelected = { channelId, scheduleId ->
                                findNavController().navigate(
                                    R.id.epgDetailsFragment,
                                    EpgDetailsFragmentArgs(channelId, scheduleId).toBundle()
                                )
                            }
                        ).also {
                            it.setSchedules(viewModel.getSchedules())
                        }

                        // With no item animator, schedule updates redraw in place without change
                        // animations.
                        recyclerView.itemAnimator = null

                        // After the first layout pass the rows exist, so focus goes to the first
                        // focusable view found searching downward from the grid's top. The
                        // listener then removes itself so later layouts don't move focus back.
                        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                with(FocusFinder.getInstance()) {
                                    this.findNextFocus(
                                        bind.recyclerViewChannels,
                                        null,
                                        View.FOCUS_DOWN
                                    )?.requestFocus()
                                }
                                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })

                        recyclerView.visibility = View.VISIBLE
                        bind.loadingSpinner.visibility = View.GONE
                        bind.noResultLayout.visibility = View.GONE
                    }
                    // A null state gets the same empty-state layout as an empty result.
                    null,
                    ProgramListViewModel.State.ALL_SCHEDULES_EMPTY -> {
                        bind.noResultLayout.apply {
                            title = BindingContextHolder.getString("programlist.emptyState.title")
                            description =
                                BindingContextHolder.getString("programlist.emptyState.message")
                            iconDrawable =
                                ContextUtils.getDrawableResource(context, "empty_tab_menu")
                        }
                        bind.recyclerViewChannels.visibility = View.GONE
                        bind.loadingSpinner.visibility = View.GONE
                        bind.noResultLayout.visibility = View.VISIBLE
                    }
                    else -> Unit
                }
            }
            // Skips the request when schedules are already loaded, for example after returning
            // from the details screen. In that case the redelivered loaded state rebuilds the grid
            // from the schedules the view model already holds.
            if (viewModel.state.value != ProgramListViewModel.State.ALL_SCHEDULES_LOADED) {
                viewModel.loadSchedules()
            }
        }
    }

}
