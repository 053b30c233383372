/*
 * Binds image_text_item by finding its title, text and image views under a given root and holding
 * them in final fields. inflate builds the layout and delegates to bind. bind checks the three
 * views in a fixed order and throws for the first one missing, naming its resource ID. The
 * constructor is public and does no checks of its own.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.hallmarkchannel.awe.R;
import androidx.viewbinding.ViewBinding;

/** Binding for image_text_item: a title and a text beside an image (a QR code). */
public final class ImageTextItemBinding implements ViewBinding {
  public final ViewGroup rootView;

  public final TextView titleView;

  public final TextView textView;

  public final ImageView imageView;

  public ImageTextItemBinding(final ViewGroup rootView, final TextView titleView, final TextView textView, final ImageView imageView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.textView = textView;
    this.imageView = imageView;
  }

  @Override
  public ViewGroup getRoot() {
    return rootView;
  }

  public static ImageTextItemBinding bind(@NonNull final View rootView) {
    // id is set before each lookup, so when a check breaks out of missingId it still holds the ID
    // that was not found. For example, with title_view present and text_view absent, the message
    // names text_view.
    int id;
    missingId: {
        id = R.id.title_view;
    TextView titleView = rootView.findViewById(id);
    if (titleView == null) {
      break missingId;
    }

        id = R.id.text_view;
    TextView textView = rootView.findViewById(id);
    if (textView == null) {
      break missingId;
    }

        id = R.id.image_view;
    ImageView imageView = rootView.findViewById(id);
    if (imageView == null) {
      break missingId;
    }

    // Reached only when all three lookups succeeded; the root must also be a ViewGroup or this
    // cast throws.
    return new ImageTextItemBinding((ViewGroup) rootView, titleView, textView, imageView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ImageTextItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    final View root = inflater.inflate(R.layout.image_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
