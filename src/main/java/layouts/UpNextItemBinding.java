/*
 * Binds one up-next card: its image, title, metadata and countdown text, found by id under the
 * card's FrameLayout root. The card's container is not looked up separately. BingeWatchingBinding
 * binds an included card through bind, and inflate creates a standalone card and attaches it only
 * when asked.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

/** Binding for up_next_item: a card with its image, title, metadata and countdown, all required. */
public final class UpNextItemBinding {
  public final FrameLayout rootView;

  public final FrameLayout cardContainer;

  public final ImageView imageContent;

  public final TextView textTitle;

  public final TextView textMetadata;

  public final TextView textCountdown;

  public UpNextItemBinding(final FrameLayout rootView, final ImageView imageContent, final TextView textTitle,
      final TextView textMetadata, final TextView textCountdown) {
    this.rootView = rootView;
    // cardContainer and rootView are the same FrameLayout, so changes made through either field
    // act on one view.
    this.cardContainer = rootView;
    this.imageContent = imageContent;
    this.textTitle = textTitle;
    this.textMetadata = textMetadata;
    this.textCountdown = textCountdown;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The four views are searched under rootView. If any is missing, bind throws before the
   * FrameLayout cast is tried.
   */
  public static UpNextItemBinding bind(@NonNull final View rootView) {
    ImageView imageContent = rootView.findViewById(R.id.image_content);
    TextView textTitle = rootView.findViewById(R.id.text_title);
    TextView textMetadata = rootView.findViewById(R.id.text_metadata);
    TextView textCountdown = rootView.findViewById(R.id.text_countdown);
    if (imageContent == null || textTitle == null || textMetadata == null || textCountdown == null) {
      throw new NullPointerException("Missing required view in up_next_item");
    }
    // rootView must be a FrameLayout, or the cast throws ClassCastException.
    return new UpNextItemBinding((FrameLayout) rootView, imageContent, textTitle, textMetadata, textCountdown);
  }

  @NonNull
  public static UpNextItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating without attaching returns the card's root, which bind needs. A non-null parent
    // still supplies its layout params.
    final View root = inflater.inflate(R.layout.up_next_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }
}
