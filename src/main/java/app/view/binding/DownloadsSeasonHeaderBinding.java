/*
 * Binds the downloads season header, a FrameLayout holding one text view: inflate builds the
 * downloads_season_header tree and passes it to bind, which finds text_season_header and wraps it
 * with the root, or throws naming that id when it is absent.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.hallmarkchannel.awe.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DownloadsSeasonHeaderBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatTextView textSeasonHeader;

  public DownloadsSeasonHeaderBinding(final FrameLayout rootView,
      final AppCompatTextView textSeasonHeader) {
    this.rootView = rootView;
    this.textSeasonHeader = textSeasonHeader;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static DownloadsSeasonHeaderBinding bind(@NonNull final View rootView) {
    int id;
    // Breaking out skips the return and reaches the throw with id already set.
    missingId: {
        id = R.id.text_season_header;
    AppCompatTextView textSeasonHeader = ViewBindings.findChildViewById(rootView, id);
    if (textSeasonHeader == null) {
      break missingId;
    }

    // The cast throws ClassCastException if the layout's root is not a FrameLayout.
    return new DownloadsSeasonHeaderBinding((FrameLayout) rootView, textSeasonHeader);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static DownloadsSeasonHeaderBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.downloads_season_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
