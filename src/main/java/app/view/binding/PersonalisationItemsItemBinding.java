/*
 * Binds one logo tile of the personalisation widget's item row: inflate builds
 * personalisation_widget_items_item under a FrameLayout root, and bind requires an image_logo
 * image view and a text_plus TextView, throwing with the name of whichever is found missing first.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.hallmarkchannel.awe.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationItemsItemBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageView imageLogo;

  public final TextView textPlus;

  public PersonalisationItemsItemBinding(final FrameLayout rootView,
      final AppCompatImageView imageLogo, final TextView textPlus) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.textPlus = textPlus;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * textPlus is typed as a plain TextView, so any TextView subclass with that id satisfies the
   * lookup.
   */
  public static PersonalisationItemsItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.image_logo;
    AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
    if (imageLogo == null) {
      break missingId;
    }

        id = R.id.text_plus;
    TextView textPlus = ViewBindings.findChildViewById(rootView, id);
    if (textPlus == null) {
      break missingId;
    }

    // The FrameLayout cast only runs once both children are found.
    return new PersonalisationItemsItemBinding((FrameLayout) rootView, imageLogo, textPlus);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static PersonalisationItemsItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.personalisation_widget_items_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
