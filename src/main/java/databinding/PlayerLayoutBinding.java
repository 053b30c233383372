/*
 * Finds the player's container, captions view and spinner by id under one parent. inflate adds the
 * layout's views straight into the parent and then binds that parent, so the parent becomes the
 * binding's root. bind alone works on any parent that already holds the three views. It throws if
 * any of them is missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.akamai.amp.cc.AmpSubtitleView;
import com.akamai.amp.media.VideoPlayerContainer;
import com.hallmarkchannel.awe.R;

/**
 * Binding for player_layout, a merge layout inflated into its parent: the player's container, the
 * captions view and the buffering spinner, all required.
 */
public final class PlayerLayoutBinding {
  public final ViewGroup rootView;

  public final VideoPlayerContainer videoPlayerContainer;

  public final AmpSubtitleView subtitleView;

  public final ProgressBar progressBar;

  public PlayerLayoutBinding(final ViewGroup rootView, final VideoPlayerContainer videoPlayerContainer,
      final AmpSubtitleView subtitleView, final ProgressBar progressBar) {
    this.rootView = rootView;
    this.videoPlayerContainer = videoPlayerContainer;
    this.subtitleView = subtitleView;
    this.progressBar = progressBar;
  }

  public ViewGroup getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ViewGroup, or the cast at the return throws ClassCastException. The lookups
   * search the whole subtree, so a second view with one of these ids earlier in the tree would be
   * picked instead.
   */
  public static PlayerLayoutBinding bind(@NonNull final View rootView) {
    VideoPlayerContainer videoPlayerContainer = rootView.findViewById(R.id.video_player_container);
    AmpSubtitleView subtitleView = rootView.findViewById(R.id.subtitle_view);
    ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
    if (videoPlayerContainer == null || subtitleView == null || progressBar == null) {
      // The message names only the layout, because one check covers all three views.
      throw new NullPointerException("Missing required view in player_layout");
    }
    return new PlayerLayoutBinding((ViewGroup) rootView, videoPlayerContainer, subtitleView, progressBar);
  }

  @NonNull
  public static PlayerLayoutBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
    // Passing a parent with no attach flag attaches the inflated views to it, which is why the
    // parent, not the inflated result, is bound next.
    inflater.inflate(R.layout.player_layout, parent);
    return bind(parent);
  }
}
