/*
 * Binds radio_group_item: a required RadioGroup and an optional title under a ViewGroup root. bind
 * first checks the group and throws a NullPointerException naming its ID when it is absent. The
 * title is then looked up without a check. inflate creates the layout and delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for radio_group_item: a title over a group of options. The title is left out of some layouts, so it may be null. */
public final class RadioGroupItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final TextView titleView;

  public final RadioGroup optionGroup;

  public RadioGroupItemBinding(final ViewGroup rootView, final TextView titleView, final RadioGroup optionGroup) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.optionGroup = optionGroup;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static RadioGroupItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        // Only the group can cause a failure, so id is set just for it.
        id = R.id.option_group;
    RadioGroup optionGroup = rootView.findViewById(id);
    if (optionGroup == null) {
      break missingId;
    }

    // Looked up after the required check and outside the failure path, so a layout without
    // title_view yields a binding whose titleView is null instead of an exception.
    TextView titleView = rootView.findViewById(R.id.title_view);
    return new RadioGroupItemBinding((ViewGroup) rootView, titleView, optionGroup);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static RadioGroupItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    final View root = inflater.inflate(R.layout.radio_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
