package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.hallmarkchannel.awe.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for programlist_channel, with a required image and title under a FrameLayout root.
 */
public final class ProgramlistChannelBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final AppCompatImageView image;

  public final TextView title;

  public ProgramlistChannelBinding(final FrameLayout rootView, final AppCompatImageView image,
      final TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ProgramlistChannelBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.image;
    AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
    if (image == null) {
      break missingId;
    }

        // title is resolved through com.comscore.R rather than the imported R. The layout must
        // contain a view with exactly that id, or bind throws naming it.
        id = com.comscore.R.id.title;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    // The FrameLayout cast runs after both lookups, so a wrong root type surfaces as
    // ClassCastException, not a missing view.
    return new ProgramlistChannelBinding((FrameLayout) rootView, image, title);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ProgramlistChannelBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.programlist_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
