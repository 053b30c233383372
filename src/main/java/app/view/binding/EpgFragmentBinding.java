/*
 * Binds the Epg channel list screen: inflate builds the epg_fragment tree under a FrameLayout root
 * and bind resolves a loading spinner, a no-result view and the channels RecyclerView, throwing a
 * NullPointerException that names the first one missing. The binding only holds these references
 * and has no behavior of its own.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hallmarkchannel.awe.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EpgFragmentBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final LoadingSpinner loadingSpinner;

  public final NoResultView noResultLayout;

  public final RecyclerView recyclerViewChannels;

  public EpgFragmentBinding(final FrameLayout rootView, final LoadingSpinner loadingSpinner,
      final NoResultView noResultLayout, final RecyclerView recyclerViewChannels) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.noResultLayout = noResultLayout;
    this.recyclerViewChannels = recyclerViewChannels;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static EpgFragmentBinding bind(@NonNull final View rootView) {
    int id;
    // id keeps the last id tried, so after a break the throw names the view not found, for example
    // recycler_view_channels if only the first two exist.
    missingId: {
        id = R.id.loading_spinner;
    LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
    if (loadingSpinner == null) {
      break missingId;
    }

        id = R.id.no_result_layout;
    NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
    if (noResultLayout == null) {
      break missingId;
    }

        id = R.id.recycler_view_channels;
    RecyclerView recyclerViewChannels = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewChannels == null) {
      break missingId;
    }

    // The FrameLayout cast is checked only here, after all three lookups.
    return new EpgFragmentBinding((FrameLayout) rootView, loadingSpinner, noResultLayout, recyclerViewChannels);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static EpgFragmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated detached and added to parent only when asked; bind runs on the new root either
        // way.
        final View root = inflater.inflate(R.layout.epg_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
