/*
 * Holds typed references to the player control views of the custom_player_controls layout, whose
 * root must be a LinearLayout. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or pass an already inflated view straight to bind. bind
 * looks up thirteen child views by id in a fixed order and builds the instance only when every one
 * of them is present. Otherwise it throws, naming the first absent id. All fields are final and
 * are set once by the private constructor, so a binding keeps pointing at the views found when it
 * was made.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class CustomPlayerControlsBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given view to LinearLayout,
   * so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton exoAspectRatio;

  @NonNull
  public final ImageButton exoBack;

  @NonNull
  public final ImageButton exoBrightness;

  @NonNull
  public final TextView exoChannelName;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoNext;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final ImageButton exoPrev;

  /**
   * A media3 UI seek bar rather than a plain widget; the view found under exo_progress must be a
   * DefaultTimeBar or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  @NonNull
  public final ImageButton exoVolume;

  /**
   * Private so that instances come only from bind, which passes views it has already checked to be
   * non-null.
   */
  private CustomPlayerControlsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton exoAspectRatio, @NonNull ImageButton exoBack,
      @NonNull ImageButton exoBrightness, @NonNull TextView exoChannelName,
      @NonNull TextView exoDuration, @NonNull ImageButton exoFfwd, @NonNull ImageButton exoNext,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull ImageButton exoPrev, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageButton exoRew, @NonNull ImageButton exoVolume) {
    this.rootView = rootView;
    this.exoAspectRatio = exoAspectRatio;
    this.exoBack = exoBack;
    this.exoBrightness = exoBrightness;
    this.exoChannelName = exoChannelName;
    this.exoDuration = exoDuration;
    this.exoFfwd = exoFfwd;
    this.exoNext = exoNext;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoPrev = exoPrev;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
    this.exoVolume = exoVolume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_* attributes have no
   * parent to resolve against.
   */
  @NonNull
  public static CustomPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while still returning the layout root itself, which bind needs; with true it would return
    // parent instead.
    View root = inflater.inflate(R.layout.custom_player_controls, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlayerControlsBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id of the view that was
    // missing.
    int id;
    // Labeled block: any null lookup breaks out to the throw below and skips construction; only a
    // complete set of views reaches the return.
    missingId: {
      id = R.id.exo_aspect_ratio;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view of another type under this id throws ClassCastException.
      ImageButton exoAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (exoAspectRatio == null) {
        break missingId;
      }

      id = R.id.exo_back;
      ImageButton exoBack = ViewBindings.findChildViewById(rootView, id);
      if (exoBack == null) {
        break missingId;
      }

      id = R.id.exo_brightness;
      ImageButton exoBrightness = ViewBindings.findChildViewById(rootView, id);
      if (exoBrightness == null) {
        break missingId;
      }

      id = R.id.exo_channel_name;
      TextView exoChannelName = ViewBindings.findChildViewById(rootView, id);
      if (exoChannelName == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = R.id.exo_next;
      ImageButton exoNext = ViewBindings.findChildViewById(rootView, id);
      if (exoNext == null) {
        break missingId;
      }

      id = R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_prev;
      ImageButton exoPrev = ViewBindings.findChildViewById(rootView, id);
      if (exoPrev == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      // Example: if the layout lacks exo_rew, the eleven lookups above succeed, id becomes
      // R.id.exo_rew, this check breaks, and the message reads "Missing required view with ID:
      // <package>:id/exo_rew".
      id = R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      id = R.id.exo_volume;
      ImageButton exoVolume = ViewBindings.findChildViewById(rootView, id);
      if (exoVolume == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null views.
      return new CustomPlayerControlsBinding((LinearLayout) rootView, exoAspectRatio, exoBack,
          exoBrightness, exoChannelName, exoDuration, exoFfwd, exoNext, exoPlayPause, exoPosition,
          exoPrev, exoProgress, exoRew, exoVolume);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message is
    // readable; for an id unknown to these resources it throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
