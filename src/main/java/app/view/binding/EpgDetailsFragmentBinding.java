/*
 * Binds the Epg details screen: inflate builds the epg_details_fragment tree and bind resolves
 * nineteen child views (a play button, three guidelines, two images, four spaces, a loading
 * spinner, a no-result view, two EpgRecyclerViews and five text views) into public final fields.
 * bind checks them one at a time in the order the fields are declared, so a layout lacking several
 * of them reports only the first. The root must be a ConstraintLayout; it is cast only when the
 * constructor is called, after every lookup succeeds.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.epg.EpgRecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EpgDetailsFragmentBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatButton buttonSchedulePlay;

  /**
   * Guideline and Space children are required too: bind throws if any of them is absent, just as
   * for the visible views, even if no caller uses the field.
   */
  public final Guideline guidelineH25;

  public final Guideline guidelineV20;

  public final Guideline guidelineV60;

  public final AppCompatImageView imageChannelLogo;

  public final AppCompatImageView imageSchedule;

  public final Space leftPanelEnd;

  public final Space leftPanelStart;

  /**
   * These are custom view types; the lookup result is cast to them at assignment, so a view with
   * the right id but another class fails there.
   */
  public final LoadingSpinner loadingSpinner;

  public final NoResultView noResultLayout;

  public final EpgRecyclerView recyclerViewDatePicker;

  public final EpgRecyclerView recyclerViewSchedule;

  public final Space rightPanelEnd;

  public final Space rightPanelStart;

  public final AppCompatTextView textChannelTitle;

  public final AppCompatTextView textScheduleAirTime;

  public final AppCompatTextView textScheduleDescription;

  public final AppCompatTextView textScheduleDuration;

  public final AppCompatTextView textScheduleTitle;

  public EpgDetailsFragmentBinding(final ConstraintLayout rootView,
      final AppCompatButton buttonSchedulePlay, final Guideline guidelineH25,
      final Guideline guidelineV20, final Guideline guidelineV60,
      final AppCompatImageView imageChannelLogo, final AppCompatImageView imageSchedule,
      final Space leftPanelEnd, final Space leftPanelStart, final LoadingSpinner loadingSpinner,
      final NoResultView noResultLayout, final EpgRecyclerView recyclerViewDatePicker,
      final EpgRecyclerView recyclerViewSchedule, final Space rightPanelEnd,
      final Space rightPanelStart, final AppCompatTextView textChannelTitle,
      final AppCompatTextView textScheduleAirTime, final AppCompatTextView textScheduleDescription,
      final AppCompatTextView textScheduleDuration, final AppCompatTextView textScheduleTitle) {
    this.rootView = rootView;
    this.buttonSchedulePlay = buttonSchedulePlay;
    this.guidelineH25 = guidelineH25;
    this.guidelineV20 = guidelineV20;
    this.guidelineV60 = guidelineV60;
    this.imageChannelLogo = imageChannelLogo;
    this.imageSchedule = imageSchedule;
    this.leftPanelEnd = leftPanelEnd;
    this.leftPanelStart = leftPanelStart;
    this.loadingSpinner = loadingSpinner;
    this.noResultLayout = noResultLayout;
    this.recyclerViewDatePicker = recyclerViewDatePicker;
    this.recyclerViewSchedule = recyclerViewSchedule;
    this.rightPanelEnd = rightPanelEnd;
    this.rightPanelStart = rightPanelStart;
    this.textChannelTitle = textChannelTitle;
    this.textScheduleAirTime = textScheduleAirTime;
    this.textScheduleDescription = textScheduleDescription;
    this.textScheduleDuration = textScheduleDuration;
    this.textScheduleTitle = textScheduleTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Preconditions: rootView is a ConstraintLayout and each of the nineteen ids below exists among
   * its descendants with the declared view type. id is declared outside the labeled block so that
   * its last value survives a break and can name the missing view.
   */
  public static EpgDetailsFragmentBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        // Lookups follow field order; with every view present but text_schedule_duration, all
        // earlier checks pass and the throw names text_schedule_duration.
        id = R.id.button_schedule_play;
    // The generic return type is inferred from the variable, so a view carrying this id but of
    // another class throws ClassCastException here rather than returning null.
    AppCompatButton buttonSchedulePlay = ViewBindings.findChildViewById(rootView, id);
    if (buttonSchedulePlay == null) {
      break missingId;
    }

        id = R.id.guideline_h_25;
    Guideline guidelineH25 = ViewBindings.findChildViewById(rootView, id);
    if (guidelineH25 == null) {
      break missingId;
    }

        id = R.id.guideline_v_20;
    Guideline guidelineV20 = ViewBindings.findChildViewById(rootView, id);
    if (guidelineV20 == null) {
      break missingId;
    }

        id = R.id.guideline_v_60;
    Guideline guidelineV60 = ViewBindings.findChildViewById(rootView, id);
    if (guidelineV60 == null) {
      break missingId;
    }

        id = R.id.image_channel_logo;
    AppCompatImageView imageChannelLogo = ViewBindings.findChildViewById(rootView, id);
    if (imageChannelLogo == null) {
      break missingId;
    }

        id = R.id.image_schedule;
    AppCompatImageView imageSchedule = ViewBindings.findChildViewById(rootView, id);
    if (imageSchedule == null) {
      break missingId;
    }

        id = R.id.left_panel_end;
    Space leftPanelEnd = ViewBindings.findChildViewById(rootView, id);
    if (leftPanelEnd == null) {
      break missingId;
    }

        id = R.id.left_panel_start;
    Space leftPanelStart = ViewBindings.findChildViewById(rootView, id);
    if (leftPanelStart == null) {
      break missingId;
    }

        id = R.id.loading_spinner;
    LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
    if (loadingSpinner == null) {
      break missingId;
    }

        id = R.id.no_result_layout;
    NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
    if (noResultLayout == null) {
      break missingId;
    }

        // Both recycler views share the EpgRecyclerView type and are told apart only by id, so
        // swapping the ids in the layout would swap the fields without any error.
        id = R.id.recycler_view_date_picker;
    EpgRecyclerView recyclerViewDatePicker = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewDatePicker == null) {
      break missingId;
    }

        id = R.id.recycler_view_schedule;
    EpgRecyclerView recyclerViewSchedule = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewSchedule == null) {
      break missingId;
    }

        id = R.id.right_panel_end;
    Space rightPanelEnd = ViewBindings.findChildViewById(rootView, id);
    if (rightPanelEnd == null) {
      break missingId;
    }

        id = R.id.right_panel_start;
    Space rightPanelStart = ViewBindings.findChildViewById(rootView, id);
    if (rightPanelStart == null) {
      break missingId;
    }

        id = R.id.text_channel_title;
    AppCompatTextView textChannelTitle = ViewBindings.findChildViewById(rootView, id);
    if (textChannelTitle == null) {
      break missingId;
    }

        id = R.id.text_schedule_air_time;
    AppCompatTextView textScheduleAirTime = ViewBindings.findChildViewById(rootView, id);
    if (textScheduleAirTime == null) {
      break missingId;
    }

        id = R.id.text_schedule_description;
    AppCompatTextView textScheduleDescription = ViewBindings.findChildViewById(rootView, id);
    if (textScheduleDescription == null) {
      break missingId;
    }

        id = R.id.text_schedule_duration;
    AppCompatTextView textScheduleDuration = ViewBindings.findChildViewById(rootView, id);
    if (textScheduleDuration == null) {
      break missingId;
    }

        id = R.id.text_schedule_title;
    AppCompatTextView textScheduleTitle = ViewBindings.findChildViewById(rootView, id);
    if (textScheduleTitle == null) {
      break missingId;
    }

    // The cast to ConstraintLayout happens only here, after every child is found, so a wrong root
    // type surfaces only once the layout has all its children.
    return new EpgDetailsFragmentBinding((ConstraintLayout) rootView, buttonSchedulePlay,
        guidelineH25, guidelineV20, guidelineV60, imageChannelLogo, imageSchedule, leftPanelEnd,
        leftPanelStart, loadingSpinner, noResultLayout, recyclerViewDatePicker, recyclerViewSchedule,
        rightPanelEnd, rightPanelStart, textChannelTitle, textScheduleAirTime,
        textScheduleDescription, textScheduleDuration, textScheduleTitle);
    }
    // Reached only through a break; the message carries the resource name of the first view not
    // found, resolved from id through the root's Resources.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static EpgDetailsFragmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated detached so the root itself is returned, while parent still supplies its layout
        // params; attaching is done by hand below.
        final View root = inflater.inflate(R.layout.epg_details_fragment, parent, false);
    // Passing true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
