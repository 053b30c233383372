/*
 * Binds the dialog_legal layout. bind resolves seven required children by id, from the navigation
 * bar to the agree button, and returns them with the LinearLayout root. inflate creates the
 * layout, adds it to the parent when asked, and then binds it. Unlike the other bindings here,
 * this class does not implement ViewBinding, so getRoot is a plain method and an instance cannot
 * be passed where a ViewBinding is expected. The web view and the text view for the content are
 * both required, as are the loading and no-result views.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;

/** Binding for dialog_legal: the terms as a web page or text, their buttons and states. */
public final class DialogLegalBinding {
  public final LinearLayout rootView;

  public final OneNavigationBar navigationBar;

  public final WebView contentWebview;

  public final TextView contentText;

  public final LoadingSpinner loadingSpinner;

  public final NoResultView noResultView;

  public final Button cancelButton;

  public final Button agreeButton;

  public DialogLegalBinding(final LinearLayout rootView, final OneNavigationBar navigationBar,
      final WebView contentWebview, final TextView contentText, final LoadingSpinner loadingSpinner,
      final NoResultView noResultView, final Button cancelButton, final Button agreeButton) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.contentWebview = contentWebview;
    this.contentText = contentText;
    this.loadingSpinner = loadingSpinner;
    this.noResultView = noResultView;
    this.cancelButton = cancelButton;
    this.agreeButton = agreeButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogLegalBinding bind(@NonNull final View rootView) {
    int id;
    // The block is left early with break at the first missing view, and id then names that view in
    // the exception.
    missingId: {
        id = R.id.navigation_bar;
    // findViewById also checks the root, so the root itself would match if it carried this id.
    OneNavigationBar navigationBar = rootView.findViewById(id);
    if (navigationBar == null) {
      break missingId;
    }

        id = R.id.content_webview;
    WebView contentWebview = rootView.findViewById(id);
    if (contentWebview == null) {
      break missingId;
    }

        id = R.id.content_text;
    TextView contentText = rootView.findViewById(id);
    if (contentText == null) {
      break missingId;
    }

        id = R.id.loading_spinner;
    LoadingSpinner loadingSpinner = rootView.findViewById(id);
    if (loadingSpinner == null) {
      break missingId;
    }

        id = R.id.no_result_view;
    NoResultView noResultView = rootView.findViewById(id);
    if (noResultView == null) {
      break missingId;
    }

        id = R.id.cancel_button;
    Button cancelButton = rootView.findViewById(id);
    if (cancelButton == null) {
      break missingId;
    }

        id = R.id.agree_button;
    Button agreeButton = rootView.findViewById(id);
    if (agreeButton == null) {
      break missingId;
    }

    // The root cast needs a LinearLayout, so any other root type fails here with a
    // ClassCastException.
    return new DialogLegalBinding((LinearLayout) rootView, navigationBar, contentWebview,
        contentText, loadingSpinner, noResultView, cancelButton, agreeButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static DialogLegalBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached so that root is the layout's own root view. attachToParent is then applied
    // by hand, and a null parent with attachToParent true throws.
    final View root = inflater.inflate(R.layout.dialog_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
