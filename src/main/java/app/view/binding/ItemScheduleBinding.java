/*
 * Binds one entry of the schedule list: ten views under a LinearLayout root, covering the
 * collapsed row and its expanded panel. bind looks the IDs up in a loop and throws for the first
 * absent one. It then builds the binding by casting each slot of the result array to its field
 * type. inflate creates item_schedule and hands its root to bind. The ID array and the casts in
 * the constructor call share one order, so they must change together.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hallmarkchannel.awe.R;

/**
 * Binding for item_schedule: a programme of the on-now list, with its time, titles, live label,
 * progress and the expanded panel with its description and play-now button.
 */
public final class ItemScheduleBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView time;

  public final View dateBadge;

  public final TextView liveLabel;

  public final TextView title;

  public final TextView subtitle;

  public final ProgressBar progressBar;

  public final LinearLayout expandedPanel;

  public final TextView description;

  public final Button playNowButton;

  public final View separator;

  public ItemScheduleBinding(final LinearLayout rootView, final TextView time, final View dateBadge, final TextView liveLabel,
      final TextView title, final TextView subtitle, final ProgressBar progressBar, final LinearLayout expandedPanel,
      final TextView description, final Button playNowButton, final View separator) {
    this.rootView = rootView;
    this.time = time;
    this.dateBadge = dateBadge;
    this.liveLabel = liveLabel;
    this.title = title;
    this.subtitle = subtitle;
    this.progressBar = progressBar;
    this.expandedPanel = expandedPanel;
    this.description = description;
    this.playNowButton = playNowButton;
    this.separator = separator;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemScheduleBinding bind(@NonNull final View rootView) {
    // Each ID's position fixes the index its view gets in views: index 0 is time, index 4 is
    // subtitle and index 9 is separator.
    int[] ids = {R.id.time, R.id.date_badge, R.id.live_label, R.id.title, R.id.subtitle, R.id.progress_bar,
        R.id.expanded_panel, R.id.description, R.id.play_now_button, R.id.separator};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // ViewBindings.findChildViewById searches the root's descendants and never matches the root
      // view itself.
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The loop stops here, so a layout missing several views reports only the earliest one in
        // the array.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    // Casts follow the array order. views[1] and views[9] stay plain View, views[5] must be a
    // ProgressBar, views[6] a LinearLayout and views[8] a Button. A view of another type throws
    // ClassCastException here rather than the NullPointerException above.
    return new ItemScheduleBinding((LinearLayout) rootView, (TextView) views[0], views[1], (TextView) views[2], (TextView) views[3],
        (TextView) views[4], (ProgressBar) views[5], (LinearLayout) views[6], (TextView) views[7], (Button) views[8], views[9]);
  }

  @NonNull
  public static ItemScheduleBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null if attachToParent is true, because the view is added by hand after
    // inflation.
    final View root = inflater.inflate(R.layout.item_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
