/*
 * Looks up the login screen's views once and keeps them in final fields, so callers do not repeat
 * findViewById calls. inflate creates fragment_login and hands its root to bind, which casts it to
 * FrameLayout and passes it to the private constructor, where every lookup happens. Eight child
 * views are required and stop binding when absent; the title and the second-screen link are
 * optional and stay null.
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

/**
 * Binding for fragment_login. The title and the second-screen link may be left out of a layout,
 * so they may be null.
 */
public final class FragmentLoginBinding {
  public final FrameLayout rootView;

  public final LinearLayout content;

  public final LoadingSpinner loadingSpinner;

  public final LinearLayout inputDisplayContainer;

  public final Button loginButton;

  @Nullable
  public final TextView title;

  public final TextView forgotPasswordLink;

  public final TextView registerLink;

  public final ImageView appLogo;

  @Nullable
  public final TextView secondScreenLink;

  private FragmentLoginBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    // findViewById searches the root itself and all its descendants. Objects.requireNonNull throws
    // a NullPointerException without a message, so only the stack trace shows which ID was absent.
    // Lookups run in field order and stop at the first missing view.
    this.content = Objects.requireNonNull(rootView.findViewById(R.id.content));
    this.loadingSpinner = Objects.requireNonNull(rootView.findViewById(R.id.loading_spinner));
    this.inputDisplayContainer = Objects.requireNonNull(rootView.findViewById(R.id.input_display_container));
    this.loginButton = Objects.requireNonNull(rootView.findViewById(R.id.login_button));
    // No requireNonNull here, so a layout variant without this view yields null instead of
    // failing.
    this.title = rootView.findViewById(R.id.title);
    this.forgotPasswordLink = Objects.requireNonNull(rootView.findViewById(R.id.forgot_password_link));
    this.registerLink = Objects.requireNonNull(rootView.findViewById(R.id.register_link));
    this.appLogo = Objects.requireNonNull(rootView.findViewById(R.id.app_logo));
    this.secondScreenLink = rootView.findViewById(R.id.second_screen_link);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentLoginBinding bind(@NonNull final View rootView) {
    // Throws ClassCastException when the layout's root is not a FrameLayout, before any lookup
    // runs.
    return new FragmentLoginBinding((FrameLayout) rootView);
  }

  public static FragmentLoginBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout parameters. The view
    // is then added by hand, so parent must be non-null whenever attachToParent is true, or
    // addView throws.
    final View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
