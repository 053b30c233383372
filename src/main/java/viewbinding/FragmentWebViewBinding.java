/*
 * Finds the navigation bar, web view and loading spinner of an inflated fragment_web_view tree by
 * id and keeps them in final fields beside the root. inflate builds the tree and hands it to bind.
 * All lookups happen in bind, so both ways in fail alike on a missing id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.OneNavigationBar;

/** Binding for fragment_web_view: the page under a navigation bar, with a loading view over it. */
public final class FragmentWebViewBinding {
  public final ConstraintLayout rootView;

  public final OneNavigationBar navigationBar;

  public final WebView webview;

  public final LoadingSpinner loadingView;

  public FragmentWebViewBinding(final ConstraintLayout rootView, final OneNavigationBar navigationBar,
      final WebView webview, final LoadingSpinner loadingView) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.webview = webview;
    this.loadingView = loadingView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentWebViewBinding bind(@NonNull final View rootView) {
    int id;
    // Each lookup sets id before it runs, so a break out of this block leaves id on the view that
    // was not found, and the throw below names it. For example, a layout without loading_view
    // reports R.id.loading_view.
    missingId: {
        id = R.id.navigation_bar;
    OneNavigationBar navigationBar = rootView.findViewById(id);
    if (navigationBar == null) {
      break missingId;
    }

        id = R.id.webview;
    WebView webview = rootView.findViewById(id);
    if (webview == null) {
      break missingId;
    }

        id = R.id.loading_view;
    LoadingSpinner loadingView = rootView.findViewById(id);
    if (loadingView == null) {
      break missingId;
    }

    // The root is cast unchecked, so bind needs a ConstraintLayout as its root or the cast throws.
    return new FragmentWebViewBinding((ConstraintLayout) rootView, navigationBar, webview, loadingView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The view is inflated unattached and added by hand, so bind always gets the layout's own
    // root. parent may be null only when attachToParent is false.
    final View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
