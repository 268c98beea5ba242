/*
 * Gives typed access to the player layout's PlayerView, progress bar and VOD controls overlay.
 * inflate builds the tree from the layout resource and passes its root to bind. bind looks up
 * three ids in a fixed order and wraps the controls include in its own binding as soon as it is
 * found. It then either builds the instance or throws, naming the first id missing.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_player: the PlayerView, a buffering ProgressBar and the included VOD
 * controls overlay (controlsOverlay) under a FrameLayout root.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class once all lookups pass.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a View, so callers reach the overlay's controls through this
   * field's members.
   */
  @NonNull
  public final LayoutVodFullscreenControlsBinding controlsOverlay;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutVodFullscreenControlsBinding controlsOverlay, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.controlsOverlay = controlsOverlay;
    this.playerView = playerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's layout params come from whichever container later adds it.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    missingId: {
      // Looked up first, so a missing overlay is the one reported even if the player views are
      // also absent.
      id = R.id.controlsOverlay;
      View controlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (controlsOverlay == null) {
        break missingId;
      }
      // The include gives this id to the included layout's root, which is bound whole.
      LayoutVodFullscreenControlsBinding binding_controlsOverlay =
          LayoutVodFullscreenControlsBinding.bind(controlsOverlay);

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A rootView that is not a FrameLayout fails here with ClassCastException, after all lookups
      // have succeeded.
      return new ActivityPlayerBinding((FrameLayout) rootView, binding_controlsOverlay, playerView,
          progressBar);
    }
    // Converts the id left by the break into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
