/*
 * Binds the single-item variant of the personalisation widget: inflate builds
 * personalisation_widget_single_item under a LinearLayoutCompat root, and bind resolves image_logo
 * and text_title and exposes the root twice, as rootView and root.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.hallmarkchannel.awe.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationSingleItemBinding implements ViewBinding {
  public final LinearLayoutCompat rootView;

  public final LinearLayoutCompat root;

  public final AppCompatImageView imageLogo;

  public final AppCompatTextView textTitle;

  /**
   * The constructor takes root after imageLogo, unlike the field order, so callers must pass
   * arguments in this parameter order; bind does.
   */
  public PersonalisationSingleItemBinding(final LinearLayoutCompat rootView,
      final AppCompatImageView imageLogo, final LinearLayoutCompat root,
      final AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.root = root;
    this.imageLogo = imageLogo;
    this.textTitle = textTitle;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static PersonalisationSingleItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.image_logo;
    AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
    if (imageLogo == null) {
      break missingId;
    }

    // The cast sits between the two lookups, so a missing image_logo is reported before a wrong
    // root type, but a wrong root type is reported before a missing text_title.
    final LinearLayoutCompat root = (LinearLayoutCompat) rootView;

        id = R.id.text_title;
    AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
    if (textTitle == null) {
      break missingId;
    }

    return new PersonalisationSingleItemBinding((LinearLayoutCompat) rootView, imageLogo, root,
        textTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static PersonalisationSingleItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.personalisation_widget_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
