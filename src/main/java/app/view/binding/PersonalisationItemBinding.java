/*
 * Binds personalisation_item: a RecyclerView, a right icon and a ProgressBar under a ViewGroup
 * root. bind looks the three up in that order and throws a NullPointerException naming the first
 * absent ID. Otherwise it hands them to the public constructor, which stores them without checks.
 * inflate creates the layout and delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for personalisation_item: the preview of the user's preferences, an arrow and a loading indicator. */
public final class PersonalisationItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final RecyclerView recyclerView;

  public final ImageView rightIcon;

  public final ProgressBar loadingIndicator;

  public PersonalisationItemBinding(final ViewGroup rootView, final RecyclerView recyclerView, final ImageView rightIcon, final ProgressBar loadingIndicator) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.rightIcon = rightIcon;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static PersonalisationItemBinding bind(@NonNull final View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the missing view. For
    // example, with recycler_view and right_icon found but loading_indicator absent, the message
    // names loading_indicator.
    missingId: {
        id = R.id.recycler_view;
    // findViewById searches the root and every descendant; a match of the wrong class throws
    // ClassCastException on assignment.
    RecyclerView recyclerView = rootView.findViewById(id);
    if (recyclerView == null) {
      break missingId;
    }

        id = R.id.right_icon;
    ImageView rightIcon = rootView.findViewById(id);
    if (rightIcon == null) {
      break missingId;
    }

        id = R.id.loading_indicator;
    ProgressBar loadingIndicator = rootView.findViewById(id);
    if (loadingIndicator == null) {
      break missingId;
    }

    // The ViewGroup cast is the only requirement on the root's type.
    return new PersonalisationItemBinding((ViewGroup) rootView, recyclerView, rightIcon, loadingIndicator);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static PersonalisationItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    final View root = inflater.inflate(R.layout.personalisation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
