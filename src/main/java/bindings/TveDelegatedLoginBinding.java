package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

import java.util.Objects;

import tv.accedo.one.app.customview.LoadingSpinner;

/** Binding for tve_delegated_login: the provider portal's address and the code to enter there. */
public final class TveDelegatedLoginBinding {
  public final FrameLayout rootView;

  public final TextView urlPrompt;

  public final TextView textUrl;

  public final TextView codePrompt;

  public final TextView textCode;

  public final TextView instructions;

  public final Button newCodeButton;

  public final Button cancelButton;

  public final LoadingSpinner progressView;

  private TveDelegatedLoginBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    this.urlPrompt = Objects.requireNonNull(rootView.findViewById(R.id.url_prompt));
    this.textUrl = Objects.requireNonNull(rootView.findViewById(R.id.text_url));
    this.codePrompt = Objects.requireNonNull(rootView.findViewById(R.id.code_prompt));
    this.textCode = Objects.requireNonNull(rootView.findViewById(R.id.text_code));
    this.instructions = Objects.requireNonNull(rootView.findViewById(R.id.instructions));
    this.newCodeButton = Objects.requireNonNull(rootView.findViewById(R.id.new_code_button));
    this.cancelButton = Objects.requireNonNull(rootView.findViewById(R.id.cancel_button));
    this.progressView = Objects.requireNonNull(rootView.findViewById(R.id.progress_view));
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TveDelegatedLoginBinding bind(@NonNull final View rootView) {
    return new TveDelegatedLoginBinding((FrameLayout) rootView);
  }

  public static TveDelegatedLoginBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.tve_delegated_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
