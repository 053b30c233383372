/*
 * Binds the more layout's one required view, the container for the More lists. bind finds it under
 * the root and throws a NullPointerException naming the ID when it is absent. inflate creates the
 * layout and delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for more: the container of the More lists and, on tablets, the one of the opened entry beside it. */
public final class MoreBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final FrameLayout moreItemsContainer;

  public MoreBinding(final ViewGroup rootView, final FrameLayout moreItemsContainer) {
    this.rootView = rootView;
    this.moreItemsContainer = moreItemsContainer;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static MoreBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.more_items_container;
    // findViewById also matches the root itself, so a root carrying this ID would be bound here.
    // The match must be a FrameLayout, or the implicit cast on assignment throws
    // ClassCastException.
    FrameLayout moreItemsContainer = rootView.findViewById(id);
    if (moreItemsContainer == null) {
      break missingId;
    }

    // The root only needs to be a ViewGroup, not a specific layout class.
    return new MoreBinding((ViewGroup) rootView, moreItemsContainer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static MoreBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    final View root = inflater.inflate(R.layout.more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
