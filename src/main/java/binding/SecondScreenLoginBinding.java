package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

import java.util.Objects;

import tv.accedo.one.app.customview.LoadingSpinner;

/** Binding for second_screen_login: the code and QR code to sign in with on another device. */
public final class SecondScreenLoginBinding {
  public final FrameLayout rootView;

  public final ImageView appLogo;

  public final Button loginButton;

  public final Button getNewCodeButton;

  public final TextView title;

  public final TextView goToUrl;

  public final TextView enterCode;

  public final TextView signInInformation;

  public final LoadingSpinner progress;

  public final TextView url;

  public final TextView code;

  public final ImageView qrCode;

  private SecondScreenLoginBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    this.appLogo = Objects.requireNonNull(rootView.findViewById(R.id.app_logo));
    this.loginButton = Objects.requireNonNull(rootView.findViewById(R.id.login_button));
    this.getNewCodeButton = Objects.requireNonNull(rootView.findViewById(R.id.get_new_code_button));
    this.title = Objects.requireNonNull(rootView.findViewById(R.id.title));
    this.goToUrl = Objects.requireNonNull(rootView.findViewById(R.id.go_to_url));
    this.enterCode = Objects.requireNonNull(rootView.findViewById(R.id.enter_code));
    this.signInInformation = Objects.requireNonNull(rootView.findViewById(R.id.sign_in_information));
    this.progress = Objects.requireNonNull(rootView.findViewById(R.id.progress));
    this.url = Objects.requireNonNull(rootView.findViewById(R.id.url));
    this.code = Objects.requireNonNull(rootView.findViewById(R.id.code));
    this.qrCode = Objects.requireNonNull(rootView.findViewById(R.id.qr_code));
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static SecondScreenLoginBinding bind(@NonNull final View rootView) {
    return new SecondScreenLoginBinding((FrameLayout) rootView);
  }

  public static SecondScreenLoginBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.second_screen_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
