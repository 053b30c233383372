/*
 * Binds title_item by finding its single title view under the root. bind throws a
 * NullPointerException naming the ID when that view is absent, and inflate creates the layout and
 * delegates to bind.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for title_item: a section title of a More list. */
public final class TitleItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final TextView title;

  public TitleItemBinding(final ViewGroup rootView, final TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static TitleItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.title;
    // findViewById also matches the root itself, so a root carrying this ID satisfies the lookup.
    TextView title = rootView.findViewById(id);
    if (title == null) {
      break missingId;
    }

    // The root must be a ViewGroup. A bare TextView root would throw ClassCastException here even
    // though the lookup above matched it.
    return new TitleItemBinding((ViewGroup) rootView, title);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static TitleItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
