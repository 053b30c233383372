/*
 * Binds the button_item layout. bind finds the one required button by id and fails with its
 * resource name if the button is absent. inflate creates the layout, adds it to the parent when
 * asked, and then binds it.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for button_item: a More row that is one button. */
public final class ButtonItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final Button button;

  public ButtonItemBinding(final ViewGroup rootView, final Button button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static ButtonItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.button;
    // The declared Button type is the target of the lookup, so a view with this id but another
    // class fails with a ClassCastException, not the missing-view error.
    Button button = rootView.findViewById(id);
    if (button == null) {
      break missingId;
    }

    return new ButtonItemBinding((ViewGroup) rootView, button);
    }
    // Reached only when the lookup found nothing. getResourceName turns the numeric id into its
    // package:type/name text for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ButtonItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
