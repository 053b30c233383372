/*
 * Binds the fragment_page layout in two steps: inflate builds the view tree without attaching it,
 * and bind collects the children by id. Only the page view, the no-result view and the loading
 * spinner are checked, and a missing one throws with the name of its id. The other two views are
 * looked up without any check.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.dynamicui.components.page.OnePageView;

/**
 * Binding for fragment_page. The page view, no-result view and loading spinner are required; the
 * pull-to-refresh layout and the navigation bar are left out of the TV layout, so they may be null.
 */
public final class FragmentPageBinding {
  public final FrameLayout rootView;

  public final OnePageView pageView;

  public final NoResultView noResultView;

  public final LoadingSpinner loadingSpinner;

  @Nullable
  public final SwipeRefreshLayout swipeRefresh;

  @Nullable
  public final OneNavigationBar navigationBar;

  public FragmentPageBinding(final FrameLayout rootView, final OnePageView pageView,
      final NoResultView noResultView, final LoadingSpinner loadingSpinner,
      @Nullable final SwipeRefreshLayout swipeRefresh, @Nullable final OneNavigationBar navigationBar) {
    this.rootView = rootView;
    this.pageView = pageView;
    this.noResultView = noResultView;
    this.loadingSpinner = loadingSpinner;
    this.swipeRefresh = swipeRefresh;
    this.navigationBar = navigationBar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentPageBinding bind(@NonNull final View rootView) {
    int id;
    // id is set before each required lookup, so after a break it names the first required view
    // that was missing.
    missingId: {
        id = R.id.page_view;
    OnePageView pageView = rootView.findViewById(id);
    if (pageView == null) {
      break missingId;
    }

        id = R.id.no_result_view;
    NoResultView noResultView = rootView.findViewById(id);
    if (noResultView == null) {
      break missingId;
    }

        id = R.id.loading_spinner;
    LoadingSpinner loadingSpinner = rootView.findViewById(id);
    if (loadingSpinner == null) {
      break missingId;
    }

    // These lookups come after the required ones and skip the id bookkeeping, so their absence
    // never reaches the throw; callers must null-check swipeRefresh and navigationBar.
    SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
    OneNavigationBar navigationBar = rootView.findViewById(R.id.navigation_bar);
    // The cast requires the layout's root to be a FrameLayout.
    return new FragmentPageBinding((FrameLayout) rootView, pageView, noResultView, loadingSpinner,
        swipeRefresh, navigationBar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static FragmentPageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The root is inflated against parent without being attached, so it takes parent's layout
    // params; when attachToParent is true it is added afterwards, and that needs a non-null
    // parent.
    final View root = inflater.inflate(R.layout.fragment_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
