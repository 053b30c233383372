/*
 * Binds the binge-watching layout: a shade view and an included card. The card is bound through
 * UpNextItemBinding's own bind, so it is checked separately. inflate adds the root to the parent
 * only after inflation, and only when asked.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

/** Binding for binge_watching: the shade over the player and the next episode's card. */
public final class BingeWatchingBinding {
  public final FrameLayout rootView;

  public final View overlay;

  public final UpNextItemBinding upnextItem;

  public BingeWatchingBinding(final FrameLayout rootView, final View overlay, final UpNextItemBinding upnextItem) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.upnextItem = upnextItem;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static BingeWatchingBinding bind(@NonNull final View rootView) {
    View overlay = rootView.findViewById(R.id.overlay);
    // Looked up as a plain View because it is the root of an included layout.
    // UpNextItemBinding.bind then casts it to FrameLayout and looks up its own views, and throws
    // if any of them is missing.
    View upnextItem = rootView.findViewById(R.id.upnext_item);
    if (overlay == null || upnextItem == null) {
      throw new NullPointerException("Missing required view in binge_watching");
    }
    // rootView must be a FrameLayout, or the cast throws ClassCastException.
    return new BingeWatchingBinding((FrameLayout) rootView, overlay, UpNextItemBinding.bind(upnextItem));
  }

  @NonNull
  public static BingeWatchingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.binge_watching, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }
}
