/*
 * Binds the up-next screen's background image, title and card row by id under the layout's
 * FrameLayout root. inflate inflates without attaching, so the root keeps layout params from a
 * non-null parent. It adds the root to the parent only when attachToParent is true, then binds the
 * root itself.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

/** Binding for up_next: the background image, the title and the row of cards, all required. */
public final class UpNextBinding {
  public final FrameLayout rootView;

  public final ImageView imageBackground;

  public final TextView textRecommendationsTitle;

  public final LinearLayout itemsContainer;

  public UpNextBinding(final FrameLayout rootView, final ImageView imageBackground,
      final TextView textRecommendationsTitle, final LinearLayout itemsContainer) {
    this.rootView = rootView;
    this.imageBackground = imageBackground;
    this.textRecommendationsTitle = textRecommendationsTitle;
    this.itemsContainer = itemsContainer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * All three views are searched in the subtree under rootView, and one check covers them, so the
   * exception does not say which one is missing.
   */
  public static UpNextBinding bind(@NonNull final View rootView) {
    ImageView imageBackground = rootView.findViewById(R.id.image_background);
    TextView textRecommendationsTitle = rootView.findViewById(R.id.text_recommendations_title);
    LinearLayout itemsContainer = rootView.findViewById(R.id.items_container);
    if (imageBackground == null || textRecommendationsTitle == null || itemsContainer == null) {
      throw new NullPointerException("Missing required view in up_next");
    }
    // The cast requires rootView to be a FrameLayout; any other view throws ClassCastException
    // here, after the lookups succeed.
    return new UpNextBinding((FrameLayout) rootView, imageBackground, textRecommendationsTitle, itemsContainer);
  }

  @NonNull
  public static UpNextBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attach false, inflate returns the layout's own root rather than the parent. That is the
    // view bind needs.
    final View root = inflater.inflate(R.layout.up_next, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }
}
