/*
 * Binds a schedule row: a progress bar and three AppCompatTextViews under a LinearLayout root.
 * bind checks the four IDs in order among the root's descendants and throws a NullPointerException
 * naming the first one absent. Otherwise the public constructor stores the views. inflate creates
 * schedule_item and delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hallmarkchannel.awe.R;

/**
 * Binding for schedule_item: a programme's start, title, subtitle and progress.
 */
public final class ScheduleItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final ProgressBar progressbar;

  public final AppCompatTextView textStartsAt;

  public final AppCompatTextView textSubtitle;

  public final AppCompatTextView textTitle;

  public ScheduleItemBinding(final LinearLayout rootView, final ProgressBar progressbar, final AppCompatTextView textStartsAt, final AppCompatTextView textSubtitle, final AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.progressbar = progressbar;
    this.textStartsAt = textStartsAt;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ScheduleItemBinding bind(@NonNull final View rootView) {
    // Before each lookup id takes the ID being searched, so the throw below names whichever view
    // broke out of the block. For example, with progressbar and text_starts_at found and
    // text_subtitle absent, the message names text_subtitle.
    int id;
    missingId: {
        id = R.id.progressbar;
    // findChildViewById never matches the root itself and returns null for a root that is not a
    // ViewGroup.
    ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
    if (progressbar == null) {
      break missingId;
    }

        id = R.id.text_starts_at;
    AppCompatTextView textStartsAt = ViewBindings.findChildViewById(rootView, id);
    if (textStartsAt == null) {
      break missingId;
    }

        id = R.id.text_subtitle;
    AppCompatTextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
    if (textSubtitle == null) {
      break missingId;
    }

        id = R.id.text_title;
    AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
    if (textTitle == null) {
      break missingId;
    }

    // The root is cast to LinearLayout only here, after every child was found.
    return new ScheduleItemBinding((LinearLayout) rootView, progressbar, textStartsAt, textSubtitle, textTitle);
    }
    // getResourceName gives the full resource name of the missing ID for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ScheduleItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.schedule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
