/*
 * Wraps a layout whose root is itself the RadioButton, so binding needs no lookup. bind only casts
 * the root, and the constructor stores that one object in both fields. inflate creates the layout
 * and passes its root to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for radio_button_item: one option of a radio group. */
public final class RadioButtonItemBinding implements ViewBinding {
  public final RadioButton rootView;

  public final RadioButton radioButton;

  public RadioButtonItemBinding(final RadioButton rootView) {
    this.rootView = rootView;
    // radioButton and rootView refer to the same object, so any change made through one is seen
    // through the other.
    this.radioButton = rootView;
  }

  @Override
  public RadioButton getRoot() {
    return rootView;
  }

  public static RadioButtonItemBinding bind(@NonNull final View rootView) {
    // A root that is not a RadioButton throws ClassCastException; nothing else is checked.
    return new RadioButtonItemBinding((RadioButton) rootView);
  }

  @NonNull
  public static RadioButtonItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.radio_button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
