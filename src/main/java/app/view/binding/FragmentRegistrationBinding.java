/*
 * Collects the registration screen's views into final fields in one pass. inflate creates
 * fragment_registration and passes its root to bind, which casts it to FrameLayout and calls the
 * private constructor; the constructor performs every lookup. Six child views must exist, and
 * binding stops with a message-less NullPointerException at the first absent one. The title is
 * looked up without a check and may be null.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

import java.util.Objects;

import tv.accedo.one.app.customview.LoadingSpinner;

/** Binding for fragment_registration. The title may be left out of a layout, so it may be null. */
public final class FragmentRegistrationBinding {
  public final FrameLayout rootView;

  public final LinearLayout contentContainer;

  public final LoadingSpinner loadingSpinner;

  public final LinearLayout inputDisplayContainer;

  public final Button registerButton;

  @Nullable
  public final TextView titleTextView;

  public final TextView loginLinkTextView;

  public final ImageView appLogo;

  private FragmentRegistrationBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    // Lookups run in field order, and requireNonNull fails on the first null, so later views are
    // not searched.
    this.contentContainer = Objects.requireNonNull(rootView.findViewById(R.id.content_container));
    this.loadingSpinner = Objects.requireNonNull(rootView.findViewById(R.id.loading_spinner));
    this.inputDisplayContainer = Objects.requireNonNull(rootView.findViewById(R.id.input_display_container));
    this.registerButton = Objects.requireNonNull(rootView.findViewById(R.id.register_button));
    // Left unchecked so that layouts lacking this text view still bind.
    this.titleTextView = rootView.findViewById(R.id.title_text_view);
    this.loginLinkTextView = Objects.requireNonNull(rootView.findViewById(R.id.login_link_text_view));
    this.appLogo = Objects.requireNonNull(rootView.findViewById(R.id.app_logo));
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentRegistrationBinding bind(@NonNull final View rootView) {
    // The cast is the only type check on the root: a root that is not a FrameLayout throws
    // ClassCastException before any lookup.
    return new FragmentRegistrationBinding((FrameLayout) rootView);
  }

  public static FragmentRegistrationBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent is applied after inflation instead of being passed through, so parent must
    // not be null when it is true.
    final View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
