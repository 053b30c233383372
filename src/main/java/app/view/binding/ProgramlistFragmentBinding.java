/*
 * Binds the program list screen: inflate builds programlist_fragment under a FrameLayout root, and
 * bind resolves seven required children (a loading spinner, a navigation bar, a no-result view, a
 * LinearLayout page container, two RecyclerViews for channels and schedule, and a
 * ProgramListTabLayout) into public final fields. Lookups run in field order and stop at the first
 * view not found, whose resource name goes into the thrown NullPointerException; a binding is
 * returned only when all seven exist.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.app.programlist.views.ProgramListTabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgramlistFragmentBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final LoadingSpinner loadingSpinner;

  public final OneNavigationBar navigationBar;

  public final NoResultView noResultLayout;

  public final LinearLayout pageLinearLayout;

  public final RecyclerView recyclerViewChannels;

  public final RecyclerView recyclerViewSchedule;

  public final ProgramListTabLayout tabLayout;

  public ProgramlistFragmentBinding(final FrameLayout rootView,
      final LoadingSpinner loadingSpinner, final OneNavigationBar navigationBar,
      final NoResultView noResultLayout, final LinearLayout pageLinearLayout,
      final RecyclerView recyclerViewChannels, final RecyclerView recyclerViewSchedule,
      final ProgramListTabLayout tabLayout) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.navigationBar = navigationBar;
    this.noResultLayout = noResultLayout;
    this.pageLinearLayout = pageLinearLayout;
    this.recyclerViewChannels = recyclerViewChannels;
    this.recyclerViewSchedule = recyclerViewSchedule;
    this.tabLayout = tabLayout;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Preconditions: rootView is a FrameLayout and every id below is present with a compatible view
   * type. A view found under the right id but with another class fails with ClassCastException at
   * its assignment rather than reaching the break.
   */
  public static ProgramlistFragmentBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
        id = R.id.loading_spinner;
    LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
    if (loadingSpinner == null) {
      break missingId;
    }

        // The resource ids here are navigationbar, page_linearlayout and
        // recyclerview_channels/recyclerview_schedule, without the underscores the field names
        // suggest; the layout must use these exact ids.
        id = R.id.navigationbar;
    OneNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
    if (navigationBar == null) {
      break missingId;
    }

        id = R.id.no_result_layout;
    NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
    if (noResultLayout == null) {
      break missingId;
    }

        id = R.id.page_linearlayout;
    LinearLayout pageLinearLayout = ViewBindings.findChildViewById(rootView, id);
    if (pageLinearLayout == null) {
      break missingId;
    }

        id = R.id.recyclerview_channels;
    // Channels and schedule are both plain RecyclerViews told apart only by id; if both are
    // absent, recyclerview_channels is reported because it is checked first.
    RecyclerView recyclerViewChannels = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewChannels == null) {
      break missingId;
    }

        id = R.id.recyclerview_schedule;
    RecyclerView recyclerViewSchedule = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewSchedule == null) {
      break missingId;
    }

        id = R.id.tab_layout;
    ProgramListTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
    if (tabLayout == null) {
      break missingId;
    }

    // The FrameLayout cast runs only after all seven lookups succeed.
    return new ProgramlistFragmentBinding((FrameLayout) rootView, loadingSpinner, navigationBar,
        noResultLayout, pageLinearLayout, recyclerViewChannels, recyclerViewSchedule, tabLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ProgramlistFragmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated detached so the root itself comes back; it is attached to parent only when
        // asked.
        final View root = inflater.inflate(R.layout.programlist_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
