/*
 * Binds the empty-state item of the personalisation widget: inflate builds
 * personalisation_widget_empty_item and bind finds an icon and two text views under a
 * ConstraintLayout root, throwing if any is absent. Its R references are fully qualified, which is
 * why R is not imported.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;


import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PersonalisationEmptyItemBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView icon;

  public final AppCompatTextView textDescription;

  public final AppCompatTextView textTitle;

  public PersonalisationEmptyItemBinding(final ConstraintLayout rootView,
      final AppCompatImageView icon, final AppCompatTextView textDescription,
      final AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.icon = icon;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run icon, text_description, text_title; the first null breaks out with id still set,
   * so the exception names exactly that view and later ones are not tried.
   */
  public static PersonalisationEmptyItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = com.hallmarkchannel.awe.R.id.icon;
    // Also null when rootView is not a ViewGroup, in which case the icon id is the one reported.
    AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
    if (icon == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.text_description;
    AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
    if (textDescription == null) {
      break missingId;
    }

        id = com.hallmarkchannel.awe.R.id.text_title;
    AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
    if (textTitle == null) {
      break missingId;
    }

    return new PersonalisationEmptyItemBinding((ConstraintLayout) rootView, icon, textDescription,
        textTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static PersonalisationEmptyItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // parent may be null when attachToParent is false; the root then gets no layout params
        // from a parent.
        final View root = inflater.inflate(com.hallmarkchannel.awe.R.layout.personalisation_widget_empty_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
