/*
 * Binds the dialog_banner layout: inflate creates the views without attaching them, then bind
 * looks up each required child by id and wraps the children together with the root. If any lookup
 * fails, bind throws and names the missing id, so a caller gets either every view or an exception.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

/** Binding for dialog_banner: a bar with a title and a close button. All views are required. */
public final class DialogBannerBinding {
  public final FrameLayout rootView;

  public final LinearLayout bannerLayout;

  public final TextView title;

  public final ImageButton closeButton;

  public DialogBannerBinding(final FrameLayout rootView, final LinearLayout bannerLayout,
      final TextView title, final ImageButton closeButton) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.title = title;
    this.closeButton = closeButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DialogBannerBinding bind(@NonNull final View rootView) {
    int id;
    // Each id is recorded before its lookup, so after the labelled break, id names the first
    // missing view, for example close_button when only that view is absent.
    missingId: {
        id = R.id.banner_layout;
    LinearLayout bannerLayout = rootView.findViewById(id);
    if (bannerLayout == null) {
      break missingId;
    }

        id = R.id.title;
    TextView title = rootView.findViewById(id);
    if (title == null) {
      break missingId;
    }

        id = R.id.close_button;
    ImageButton closeButton = rootView.findViewById(id);
    if (closeButton == null) {
      break missingId;
    }

    // The cast requires the layout's root to be a FrameLayout.
    return new DialogBannerBinding((FrameLayout) rootView, bannerLayout, title, closeButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static DialogBannerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The root is inflated against parent without being attached, so it takes parent's layout
    // params; it is then added by hand, and that needs a non-null parent when attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.dialog_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
