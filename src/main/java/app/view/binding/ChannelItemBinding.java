/*
 * Binds the channel_item layout, whose root must be a ConstraintLayout. bind resolves the five
 * required children in order and returns them with the root. inflate creates the layout, attaches
 * it when asked, and then binds it. Unlike the other bindings here, it uses
 * ViewBindings.findChildViewById, which searches the root's children and below but never the root
 * itself.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.epg.EpgRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hallmarkchannel.awe.R;

/**
 * Binding for channel_item: a channel's logo or title, its programmes and the view that says it has none.
 */
public final class ChannelItemBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final EpgRecyclerView epgRecyclerView;

  public final View focusView;

  public final AppCompatImageView logo;

  public final NoResultView noResultView;

  public final AppCompatTextView title;

  public ChannelItemBinding(final ConstraintLayout rootView, final EpgRecyclerView epgRecyclerView, final View focusView, final AppCompatImageView logo, final NoResultView noResultView, final AppCompatTextView title) {
    this.rootView = rootView;
    this.epgRecyclerView = epgRecyclerView;
    this.focusView = focusView;
    this.logo = logo;
    this.noResultView = noResultView;
    this.title = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ChannelItemBinding bind(@NonNull final View rootView) {
    int id;
    // A null from any lookup jumps past the return to the throw below, and id then names the
    // missing view.
    missingId: {
        id = R.id.epg_recycler_view;
    // The view type comes from the assignment target. A view with this id but another class fails
    // with a ClassCastException rather than the missing-view error.
    EpgRecyclerView epgRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (epgRecyclerView == null) {
      break missingId;
    }

        id = R.id.focus_view;
    View focusView = ViewBindings.findChildViewById(rootView, id);
    if (focusView == null) {
      break missingId;
    }

        id = R.id.logo;
    AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
    if (logo == null) {
      break missingId;
    }

        id = R.id.no_result_view;
    NoResultView noResultView = ViewBindings.findChildViewById(rootView, id);
    if (noResultView == null) {
      break missingId;
    }

        id = R.id.title;
    AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    // The root cast needs a ConstraintLayout, so any other root type throws here even though every
    // child was found.
    return new ChannelItemBinding((ConstraintLayout) rootView, epgRecyclerView, focusView, logo, noResultView, title);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ChannelItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached so the layout's own root is returned. When attachToParent is true, parent
    // must be non-null.
    final View root = inflater.inflate(R.layout.channel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
