/*
 * Shows a date picker, one channel's schedule list and an info panel for the focused program, all
 * driven by `ProgramListViewModel`. `onViewCreated` wires both adapters, observes `dates` and
 * `state`, then starts `loadDates` and `loadChannels`. The state observer walks channels loading,
 * loaded or empty, then schedule loading, loaded or empty. On channels loaded it resolves the
 * channel from the navigation args, and on schedule loaded it fills and scrolls the schedule list.
 * Focusing or selecting a schedule row calls `showSchedule`, which fills the info panel and
 * decides whether Play shows. The fields `binding`, `selectedItem` and `schedules` carry state
 * between these callbacks.
 */
package tv.accedo.one.app.epg

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.schedule.DatePickerAdapter
import app.epg.schedule.EpgDetailsFragmentArgs
import app.epg.schedule.ScheduleAdapter
import app.ext.dpToPx
import app.ext.getColorCompat
import app.ext.ContextUtils
import app.ext.hasEnded
import app.ext.isAiringAt
import app.ext.isAiringNow
import app.ext.isTv
import app.ext.setCornerRadiusDp
import app.ext.setPaddingTop
import app.view.binding.EpgDetailsFragmentBinding
import app.binding.bindingContextOf
import base.BaseFragment
import com.hallmarkchannel.awe.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import logging.AppLogger
import navigation.NavigationListener
import styling.ButtonStyler
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.content.ContentItem

/**
 * EPG screen showing a date picker, the schedule of a channel and the details of the selected program.
 */
@AndroidEntryPoint
class EpgDetailsFragment : BaseFragment() {
    @Inject
    lateinit var analytics: OneAnalytics

    /**
     * Read through `get()` at each use, so every scroll-position calculation and the schedule
     * adapter see a current value rather than one fixed at injection.
     */
    @Inject
    lateinit var networkTimeProvider: Provider<Long>

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.Factory

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`; the helpers go through `binding?.`, so
     * they do nothing when no view exists.
     */
    private var binding: EpgDetailsFragmentBinding? = null

    /**
     * Last date index sent to the view model. A pick of the same index is dropped, and because it
     * starts at 0, picking the first date right away triggers no `selectDate`.
     */
    private var selectedIndex = 0

    /**
     * Channel resolved in the channels-loaded state. An empty `ContentItem` stands in until then,
     * and it is handed to the schedule adapter with the schedules.
     */
    private var selectedItem: ContentItem = ContentItem()
    /**
     * Snapshot of `viewModel.schedules` taken when schedules finish loading, then used to pick the
     * scroll position.
     */
    private var schedules = emptyList<ContentItem>()

    /**
     * Lazy because `requireContext` and `findNavController` need an attached fragment; it is first
     * built on a Play click.
     */
    private val navigationComponent: NavigationListener by lazy { navigationListenerFactory.create(requireContext(), findNavController()) }

    private val args: EpgDetailsFragmentArgs by navArgs()

    /**
     * Built once on first use and reused for every screen-view event sent from `onResume`.
     */
    private val screenContext: BindingContext by lazy {
        BindingContextHolder.merge(
            bindingContextOf(
                "screen",
                mapOf(
                    "title" to BindingContextHolder.resolveString("programlist.title"),
                    "type" to "programList"
                )
            )
        )
    }

    // [ViewModel] ======================================================

    private val viewModel: ProgramListViewModel by viewModels()

    // [Overrides] ======================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding?.root ?: EpgDetailsFragmentBinding.inflate(inflater, container, false).also { this@EpgDetailsFragment.binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets `onCreateView` inflate a fresh layout next time instead of
        // reusing the old root, since it returns `binding?.root` when one is held.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Sent on each resume, so returning to this screen from the back stack counts as another
        // screen view.
        analytics.track("screen.view", screenContext)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // With no binding or context there is nothing to set up, so the whole wiring and both
        // loads are skipped.
        val binding = binding ?: return
        val context = context ?: return

        // Missing args become empty strings: the channel ID goes to `selectChannel` and the
        // schedule ID to `selectSchedule` on every schedule load.
        val channelId = args.channelId.orEmpty()
        val scheduleId = args.scheduleId.orEmpty()

        // On TV the root is pushed down by the top navigation height so the content starts below
        // that bar.
        if (context.isTv) {
            binding.root.setPaddingTop(resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height))
        }

        binding.root.background = ColorDrawable(context.getColorCompat(R.color.pageSecondaryBackground))

        // Set up the date picker
        binding.recyclerViewDatePicker.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // With no item animator, list updates are shown without change animations.
            itemAnimator = null

            adapter = DatePickerAdapter(context).apply {
                // Only a change of index reaches the view model, so a repeated tap on the current
                // date does not reload its schedule.
                setOnDateSelected { index ->
                    if (selectedIndex != index) {
                        selectedIndex = index

                        viewModel.selectDate(index)
                    }
                }
            }
        }

        binding.recyclerViewSchedule.run {
            background = ColorDrawable(context.getColorCompat(R.color.pageBackground))

            // When no focusable view exists below the current one (for example, on the last row),
            // the focused view itself is returned, so focus stays in the list; other directions
            // keep the default search.
            layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun onFocusSearchFailed(
                    focused: View,
                    direction: Int,
                    recycler: RecyclerView.Recycler,
                    state: RecyclerView.State
                ): View? = when (direction) {
                    View.FOCUS_DOWN -> focused
                    else -> super.onFocusSearchFailed(focused, direction, recycler, state)
                }
            }

            itemAnimator = null

            adapter = ScheduleAdapter(3, networkTimeProvider).apply {
                // D-pad focus alone refreshes the info panel, so details follow the highlighted
                // row without a click.
                onScheduleFocused = { _, scheduleId ->
                    showSchedule(scheduleId)
                }

                onScheduleSelected = { _, scheduleId ->
                    showSchedule(scheduleId)

                    binding.run {
                        // `showSchedule` has just set Play's visibility, so this checks whether
                        // the chosen program is airing now. Focus is moved only outside touch
                        // mode, letting a D-pad user go straight to Play.
                        if (buttonSchedulePlay.isVisible && !buttonSchedulePlay.isInTouchMode) {
                            buttonSchedulePlay.requestFocus()
                        }
                    }
                }
            }
        }

        binding.noResultLayout.run {
            background = ColorDrawable(context.getColorCompat(R.color.pageBackground))

            title = BindingContextHolder.resolveString("programlist.emptyState.title")
            description = BindingContextHolder.resolveString("programlist.emptyState.message")
            iconDrawable = ContextUtils.getDrawableResource(context, "empty_tab_menu")
        }

        binding.loadingSpinner.configure(false, context.getColorCompat(R.color.pageBackground))

        binding.imageSchedule
            .setCornerRadiusDp(context, 4f)

        binding.buttonSchedulePlay
            .also {
                ButtonStyler.style(it, ButtonComponent.Design.PRIMARY)
            }.run {
                text = BindingContextHolder.resolveString("button.play")
            }

        // The cast with `as?` makes this a no-op if the list holds some other adapter.
        viewModel
            .dates
            .observe(viewLifecycleOwner) { items ->
                (binding.recyclerViewDatePicker.adapter as? DatePickerAdapter)?.setDates(items)
            }

        viewModel
            .loadDates()

        viewModel
            .state
            .observe(viewLifecycleOwner) { state ->
                when (state) {
                    // Hides the empty state and the schedule list, shows the spinner and blanks
                    // the channel header until a channel is resolved.
                    ProgramListViewModel.State.CHANNELS_LOADING -> {
                        binding.noResultLayout.isVisible = false
                        binding.recyclerViewSchedule.isVisible = false

                        binding.loadingSpinner.isVisible = true
                        binding.imageChannelLogo.setImageResource(android.R.color.transparent)
                        binding.textChannelTitle.text = ""
                    }

                    ProgramListViewModel.State.CHANNELS_LOADED -> {
                        // Runs in the view lifecycle scope, so the coroutine is cancelled when the
                        // view is destroyed; `ensureActive` then stops it before it touches the
                        // stale binding.
                        viewLifecycleOwner.lifecycleScope.launch {
                            viewModel.selectChannel(channelId)
                            // The repository turns the cancellation into an error result: stop once the view is gone.
                            ensureActive()

                            // Update channel panel UI
                            selectedItem = viewModel.selectedChannel ?: ContentItem()

                            // Show channel logo and name
                            val channelImageUrl = selectedItem["channelImageUrl"]?.toString() ?: ""
                            // On a loaded logo the title text stays blank. On failure the trailing
                            // lambda clears the logo and shows the channel title as text instead.
                            with(ResourceLoader) {
                                binding.imageChannelLogo.loadImage(
                                    channelImageUrl,
                                    firstTitle = null,
                                    onSuccess = {
                                        // The logo is shown instead of the channel title
                                        binding.textChannelTitle.text = ""
                                    }
                                ) {
                                    binding.imageChannelLogo.setImageResource(android.R.color.transparent)

                                    binding.textChannelTitle.text = selectedItem["channelTitle"]?.toString()
                                }
                            }
                        }
                    }

                    // No channels: the spinner and schedule list give way to the empty-state
                    // layout, and the channel header is blanked.
                    ProgramListViewModel.State.CHANNELS_EMPTY -> {
                        binding.loadingSpinner.isVisible = false
                        binding.recyclerViewSchedule.isVisible = false

                        binding.noResultLayout.isVisible = true
                        binding.imageChannelLogo.setImageResource(android.R.color.transparent)
                        binding.textChannelTitle.text = ""
                    }

                    // The info panel is cleared so details of a schedule from the previous date do
                    // not stay on screen during the load.
                    ProgramListViewModel.State.SCHEDULE_LOADING -> {
                        clearInfoPanel()

                        binding.noResultLayout.isVisible = false
                        binding.recyclerViewSchedule.isVisible = false
                        binding.loadingSpinner.isVisible = true
                    }

                    ProgramListViewModel.State.SCHEDULE_LOADED -> {
                        // Copied here so the scroll logic below works on the same list the adapter
                        // just received.
                        schedules = viewModel.schedules

                        binding.loadingSpinner.isVisible = false
                        binding.noResultLayout.isVisible = false

                        binding.recyclerViewSchedule.run {
                            (adapter as? ScheduleAdapter)?.let { adapter ->
                                adapter.setChannelAndSchedules(selectedItem, schedules)
                                // The schedule ID from the args is applied on every schedule load,
                                // including loads after a date change.
                                adapter.selectSchedule(scheduleId)
                            }

                            if (schedules.isNotEmpty()) {
                                // Scroll to the selected schedule, else to the one airing now,
                                // else to the first one that has not ended.
                                val selectedScheduleIndex = (adapter as? ScheduleAdapter)?.selectedIndex
                                    ?: schedules.indexOfFirst { it.isAiringAt(networkTimeProvider.get()) }
                                        .takeIf { it >= 0 }
                                    ?: maxOf(0, schedules.indexOfFirst { !it.hasEnded(networkTimeProvider.get()) })

                                // The adapter's selected index wins when it is non-null.
                                // Otherwise, say three schedules exist, the first two have ended
                                // and the third starts later: no item is airing, so the airing
                                // search gives -1 and becomes null, and the first not-ended item
                                // gives 2. If all items have ended, that search also gives -1 and
                                // `maxOf` turns it into 0.
                                scrollToPosition(selectedScheduleIndex)
                            }

                            // The list is shown after every load, even one with no schedules, in
                            // which case nothing is scrolled.
                            isVisible = true
                        }
                    }

                    // Same panels as the channels-empty state, but the channel header is kept and
                    // the info panel is cleared.
                    ProgramListViewModel.State.SCHEDULE_EMPTY -> {
                        clearInfoPanel()

                        binding.loadingSpinner.isVisible = false
                        binding.recyclerViewSchedule.isVisible = false
                        binding.noResultLayout.isVisible = true
                    }

                    else -> {}
                }
            }

        // Called after both observers are registered, so the view reacts to every state this load
        // produces.
        viewModel
            .loadChannels(false)
    }

    // [Utilities] ======================================================

    private fun clearInfoPanel() {
        // Resource ID 0 clears the image. Play is hidden so a stale listener cannot be reached
        // until `showSchedule` decides again.
        binding?.run {
            imageSchedule.setImageResource(0)
            textScheduleTitle.text = ""
            textScheduleDuration.text = ""
            textScheduleAirTime.text = ""
            textScheduleDescription.text = ""

            buttonSchedulePlay.isVisible = false
        }
    }

    /**
     * Called from both the focus callback and the select callback of the schedule adapter, with
     * the ID the adapter reports.
     */
    private fun showSchedule(scheduleId: String) {
        // Clear first, even if the schedule ID is invalid
        clearInfoPanel()

        if (scheduleId.isBlank()) {
            AppLogger.info("Schedule ID is blank, not setting schedule info panel.")
        } else {
            // A null result only logs, leaving the panel cleared by the call above.
            val content = viewModel.findSchedule(scheduleId)

            if (content == null) {
                AppLogger.info("Schedule with ID $scheduleId not found, not setting schedule info panel.")
            } else {
                val imageUrl = content["scheduleImageUrl"]?.toString() ?: ""

                // Populate image, big title, duration, air time, and description
                binding?.run {
                    with(ResourceLoader) {
                        // The image loads asynchronously. On success the title gets a 10dp top
                        // margin, 2 title lines and 4 description lines. On failure the trailing
                        // lambda drops the margin and allows 4 title lines and 15 description
                        // lines to fill the space left empty.
                        imageSchedule.loadImage(
                            imageUrl,
                            firstTitle = null,
                            isFlag = false,
                            onSuccess = {
                                // With an image, the title gets two lines and the description four
                                (textScheduleTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
                                    topMargin = textScheduleTitle.context.dpToPx(10)
                                }
                                textScheduleTitle.maxLines = 2
                                textScheduleDescription.maxLines = 4
                            }
                        ) {
                            (textScheduleTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
                                topMargin = 0
                            }
                            textScheduleTitle.maxLines = 4
                            textScheduleDescription.maxLines = 15
                        }
                    }

                    // Text fields are set right away, without waiting for the image, and a missing
                    // key shows an empty view.
                    textScheduleTitle.text = content["scheduleTitle"]?.toString()
                    textScheduleDuration.text = content["scheduleDuration"]?.toString()
                    textScheduleAirTime.text = content["scheduleAirTime"]?.toString()
                    textScheduleDescription.text = content["scheduleDescription"]?.toString()

                    // If currently airing, show the play button and set listener
                    if (content.isAiringNow()) {
                        // Play is offered only for a program airing now, since the click plays the
                        // channel and not this program.
                        buttonSchedulePlay.isVisible = true

                        // The listener is replaced on every call. It plays the view model's
                        // selected channel by ID and type, and does nothing if no channel is
                        // selected.
                        buttonSchedulePlay.setOnClickListener {
                            // Play the item currently selected in the view model
                            viewModel
                                .selectedChannel
                                ?.let { item ->
                                    navigationComponent.onSubmitAction(OneActionPlay.instance(item.id, item.type))
                                }
                        }
                    } else {
                        // Hidden explicitly, matching the cleared state for programs that are not
                        // live.
                        buttonSchedulePlay.isVisible = false
                    }
                }
            }
        }
    }
}
