/*
 * Binds one downloads list entry: inflate builds the downloads_item view tree and hands it to
 * bind, which looks up nine child views by id in a fixed order and passes them to the constructor
 * as public final fields. If any lookup fails, bind stops at that view and throws, so a returned
 * binding has every field non-null.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.hallmarkchannel.awe.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DownloadsItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; the root field holds this same object, because bind passes the one
   * rootView for both.
   */
  public final ConstraintLayout rootView;

  public final ConstraintLayout root;

  public final AppCompatImageView icon;

  public final ConstraintLayout imageContainer;

  public final AppCompatImageView imageContent;

  public final AppCompatTextView metadata;

  public final AppCompatImageView play;

  public final ProgressBar progressBar;

  public final AppCompatTextView state;

  public final LinearLayout textContainer;

  public final AppCompatTextView title;

  public DownloadsItemBinding(final ConstraintLayout rootView, final ConstraintLayout root,
      final AppCompatImageView icon, final ConstraintLayout imageContainer,
      final AppCompatImageView imageContent, final AppCompatTextView metadata,
      final AppCompatImageView play, final ProgressBar progressBar, final AppCompatTextView state,
      final LinearLayout textContainer, final AppCompatTextView title) {
    this.rootView = rootView;
    this.root = root;
    this.icon = icon;
    this.imageContainer = imageContainer;
    this.imageContent = imageContent;
    this.metadata = metadata;
    this.play = play;
    this.progressBar = progressBar;
    this.state = state;
    this.textContainer = textContainer;
    this.title = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DownloadsItemBinding bind(@NonNull final View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw below with id still set to the view
    // being sought; if icon is found but image_container is not, the message names
    // image_container.
    missingId: {
    // The cast runs before any id check, so a root of another type throws ClassCastException even
    // when every child exists.
    final ConstraintLayout root = (ConstraintLayout) rootView;

        id = R.id.icon;
    // findChildViewById searches only the descendants of rootView and returns null when none
    // carries the id.
    AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
    if (icon == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.image_container;
    ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
    if (imageContainer == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.image_content;
    AppCompatImageView imageContent = ViewBindings.findChildViewById(rootView, id);
    if (imageContent == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.metadata;
    AppCompatTextView metadata = ViewBindings.findChildViewById(rootView, id);
    if (metadata == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.play;
    AppCompatImageView play = ViewBindings.findChildViewById(rootView, id);
    if (play == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.progress_bar;
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.state;
    AppCompatTextView state = ViewBindings.findChildViewById(rootView, id);
    if (state == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.text_container;
    LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
    if (textContainer == null) {
      break missingId;
    }

        id = R.id.title;
    AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    return new DownloadsItemBinding((ConstraintLayout) rootView, root, icon, imageContainer,
        imageContent, metadata, play, progressBar, state, textContainer, title);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static DownloadsItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attach false returns the root itself while still letting the inflater use
        // parent for its layout params; attaching, if asked, is done by hand below.
        final View root = inflater.inflate(com.hallmarkchannel.awe.R.layout.downloads_item, parent, false);
    // A true flag needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
