/*
 * Binds text_item: a required body text view and an optional title under a ViewGroup root. bind
 * throws a NullPointerException naming the body's ID when it is absent, then looks up the title
 * without a check. inflate creates the layout and delegates to bind.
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

/** Binding for text_item: a markdown text under a title. The title is left out of some layouts, so it may be null. */
public final class TextItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final TextView title;

  public final TextView body;

  public TextItemBinding(final ViewGroup rootView, final TextView title, final TextView body) {
    this.rootView = rootView;
    this.title = title;
    this.body = body;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static TextItemBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.body;
    // Only this lookup can fail, so id is set only for body.
    TextView body = rootView.findViewById(id);
    if (body == null) {
      break missingId;
    }

    // A layout without this view binds with title set to null rather than throwing.
    TextView title = rootView.findViewById(R.id.title);
    return new TextItemBinding((ViewGroup) rootView, title, body);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static TextItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
