/*
 * Binds switch_item, a row that adds a SwitchCompat and a divider to the six values passed to
 * ActionItemBinding's constructor. bind finds seven views under the root in a fixed order and
 * throws a NullPointerException naming the first ID not found. The root and the first five views
 * go to the parent constructor, and the last two are stored here. inflate creates the layout and
 * delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import com.hallmarkchannel.awe.R;

/** Binding for switch_item: an action row with a switch and a divider. */
public final class SwitchItemBinding extends ActionItemBinding {
  public final SwitchCompat switchControl;

  public final View divider;

  public SwitchItemBinding(final ViewGroup rootView, final TextView titleView, final TextView descriptionView, final ImageView iconView, final ImageView arrowView, final ProgressBar loadingIndicator, final SwitchCompat switchControl, final View divider) {
    // The root and five views go to the parent constructor first, as Java requires, before the two
    // own fields are set.
    super(rootView, titleView, descriptionView, iconView, arrowView, loadingIndicator);
    this.switchControl = switchControl;
    this.divider = divider;
  }

  public static SwitchItemBinding bind(@NonNull final View rootView) {
    int id;
    // id always names the latest lookup. For example, if every view up to loading_indicator is
    // found but switch_control is absent, the break leaves switch_control in id for the message.
    missingId: {
        id = R.id.title_view;
    // findViewById searches the root and all descendants; a match of another class throws
    // ClassCastException on assignment.
    TextView titleView = rootView.findViewById(id);
    if (titleView == null) {
      break missingId;
    }

        id = R.id.description_view;
    TextView descriptionView = rootView.findViewById(id);
    if (descriptionView == null) {
      break missingId;
    }

        id = R.id.icon_view;
    ImageView iconView = rootView.findViewById(id);
    if (iconView == null) {
      break missingId;
    }

        id = R.id.arrow_view;
    ImageView arrowView = rootView.findViewById(id);
    if (arrowView == null) {
      break missingId;
    }

        id = R.id.loading_indicator;
    ProgressBar loadingIndicator = rootView.findViewById(id);
    if (loadingIndicator == null) {
      break missingId;
    }

        id = R.id.switch_control;
    SwitchCompat switchControl = rootView.findViewById(id);
    if (switchControl == null) {
      break missingId;
    }

        id = R.id.divider;
    View divider = rootView.findViewById(id);
    if (divider == null) {
      break missingId;
    }

    // The root is cast to ViewGroup only after all seven views are found.
    return new SwitchItemBinding((ViewGroup) rootView, titleView, descriptionView, iconView, arrowView, loadingIndicator, switchControl, divider);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    final View root = inflater.inflate(R.layout.switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
