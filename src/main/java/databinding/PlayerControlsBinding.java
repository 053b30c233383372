/*
 * Looks up the player's control views by id under one parent and keeps them in final fields, so
 * callers reach them without further lookups. inflate adds the layout's views straight into the
 * given parent and then binds that same parent, so the parent becomes the binding's root. bind can
 * also be called on its own, on a parent that already holds these views. A single missing view
 * makes bind throw before any binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hallmarkchannel.awe.R;

/**
 * Binding for player_controls, a merge layout inflated into its parent: the trick-play views
 * (position, seek bar, duration), the live label and its icon, all required.
 */
public final class PlayerControlsBinding {
  public final ViewGroup rootView;

  public final TextView trickPlayPosition;

  public final SeekBar trickPlaySeekBar;

  public final TextView trickPlayDuration;

  public final TextView labelText;

  public final ImageView iconImage;

  public PlayerControlsBinding(final ViewGroup rootView, final TextView trickPlayPosition,
      final SeekBar trickPlaySeekBar, final TextView trickPlayDuration, final TextView labelText,
      final ImageView iconImage) {
    this.rootView = rootView;
    this.trickPlayPosition = trickPlayPosition;
    this.trickPlaySeekBar = trickPlaySeekBar;
    this.trickPlayDuration = trickPlayDuration;
    this.labelText = labelText;
    this.iconImage = iconImage;
  }

  public ViewGroup getRoot() {
    return rootView;
  }

  /**
   * The five views are searched in the whole subtree under rootView, so each id must be unique
   * there. rootView must be a ViewGroup, or the cast throws ClassCastException.
   */
  public static PlayerControlsBinding bind(@NonNull final View rootView) {
    // Field names differ from the ids: current_time fills trickPlayPosition, duration fills
    // trickPlayDuration and seek_bar_label fills labelText.
    TextView trickPlayPosition = rootView.findViewById(R.id.current_time);
    SeekBar trickPlaySeekBar = rootView.findViewById(R.id.seek_bar);
    TextView trickPlayDuration = rootView.findViewById(R.id.duration);
    TextView labelText = rootView.findViewById(R.id.seek_bar_label);
    ImageView iconImage = rootView.findViewById(R.id.icon_image);
    if (trickPlayPosition == null || trickPlaySeekBar == null || trickPlayDuration == null
        || labelText == null || iconImage == null) {
      // One check covers all five views, so the message names the layout but not which id was not
      // found.
      throw new NullPointerException("Missing required view in player_controls");
    }
    return new PlayerControlsBinding((ViewGroup) rootView, trickPlayPosition, trickPlaySeekBar,
        trickPlayDuration, labelText, iconImage);
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
    // With a non-null parent and no attach flag, inflate attaches the new views to the parent
    // itself, so bind(parent) finds them there. The returned view is the parent and is not kept.
    inflater.inflate(R.layout.player_controls, parent);
    return bind(parent);
  }
}
