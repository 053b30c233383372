/*
 * Inflates the search layout under its own LinearLayout root and binds its views by id. bind
 * checks the three required views one at a time and records each id before its lookup. If a view
 * is missing, bind names that view's resource in the exception it throws. inflate never attaches
 * during inflation; it adds the root to the parent afterwards, only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.dynamicui.components.page.OnePageView;

/**
 * Binding for search: the search field, the results title and the results page are required; the
 * navigation bar is left out of the TV layout, so it may be null.
 */
public final class SearchBinding {
  public final LinearLayout rootView;

  public final EditText searchEdit;

  public final TextView titleText;

  public final OnePageView pageView;

  @Nullable
  public final OneNavigationBar navigationBar;

  public SearchBinding(final LinearLayout rootView, final EditText searchEdit,
      final TextView titleText, final OnePageView pageView,
      @Nullable final OneNavigationBar navigationBar) {
    this.rootView = rootView;
    this.searchEdit = searchEdit;
    this.titleText = titleText;
    this.pageView = pageView;
    this.navigationBar = navigationBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchBinding bind(@NonNull final View rootView) {
    int id;
    // id always holds the id of the last lookup. Breaking out of this block skips the return, so
    // control can reach the throw below only through a break, with id naming the view that was not
    // found.
    missingId: {
        id = R.id.search_edit;
    EditText searchEdit = rootView.findViewById(id);
    if (searchEdit == null) {
      break missingId;
    }

        id = R.id.title_text;
    TextView titleText = rootView.findViewById(id);
    if (titleText == null) {
      break missingId;
    }

        id = R.id.page_view;
    OnePageView pageView = rootView.findViewById(id);
    if (pageView == null) {
      break missingId;
    }

    // Looked up only after the three required views are found, and never checked, so a layout
    // without this id still binds.
    OneNavigationBar navigationBar = rootView.findViewById(R.id.navigation_bar);
    return new SearchBinding((LinearLayout) rootView, searchEdit, titleText, pageView, navigationBar);
    }
    // getResourceName turns the numeric id into its resource name, for example one ending in
    // id/page_view, so the message says which view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static SearchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, and it still takes layout params
    // from a non-null parent. When attachToParent is true, parent must not be null, or addView
    // throws NullPointerException.
    final View root = inflater.inflate(R.layout.search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root is bound, not the parent, so rootView is the layout's own LinearLayout.
    return bind(root);
  }
}
