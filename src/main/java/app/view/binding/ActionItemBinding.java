/*
 * Binds the action_item layout. bind looks up each required child by id and returns a holder with
 * direct references, and inflate creates the layout and then binds it. The lookups run in a fixed
 * order, and the first one that finds nothing stops binding with an error that names that id. A
 * layout change that drops one of these views therefore fails here rather than later.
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
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for action_item: a More row with a title, a description, an icon, an arrow and a loading indicator. */
public class ActionItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final TextView titleView;

  public final TextView descriptionView;

  public final ImageView iconView;

  public final ImageView arrowView;

  public final ProgressBar loadingIndicator;

  public ActionItemBinding(final ViewGroup rootView, final TextView titleView, final TextView descriptionView, final ImageView iconView, final ImageView arrowView, final ProgressBar loadingIndicator) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.descriptionView = descriptionView;
    this.iconView = iconView;
    this.arrowView = arrowView;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static ActionItemBinding bind(@NonNull final View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the id that
    // failed. Only a successful bind returns from inside it.
    missingId: {
        id = R.id.title_view;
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

    // The root is cast to ViewGroup, so binding a root of another type throws ClassCastException
    // even when every child was found.
    return new ActionItemBinding((ViewGroup) rootView, titleView, descriptionView, iconView, arrowView, loadingIndicator);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated with attachToParent false so that the returned view is the layout's own root.
    // Attaching happens below when asked, and then parent must be non-null.
    final View root = inflater.inflate(R.layout.action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
