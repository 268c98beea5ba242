/*
 * Typed holder for the connected badge, name and URL text views of a playlist grid tile. Whichever
 * inflate overload is used, the root ends up in bind. There the three ids are looked up in a fixed
 * order, and the binding is created only if all of them exist, so callers can use the public
 * fields without null checks.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.item_playlist_grid: one playlist tile with its name, URL and active badge
 * (tvConnected) under a LinearLayout root.
 */
public final class ItemPlaylistGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvConnected;

  @NonNull
  public final TextView tvPlaylistName;

  @NonNull
  public final TextView tvPlaylistUrl;

  private ItemPlaylistGridBinding(@NonNull LinearLayout rootView, @NonNull TextView tvConnected,
      @NonNull TextView tvPlaylistName, @NonNull TextView tvPlaylistUrl) {
    this.rootView = rootView;
    this.tvConnected = tvConnected;
    this.tvPlaylistName = tvPlaylistName;
    this.tvPlaylistUrl = tvPlaylistUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so nothing turns the root's layout_ attributes into LayoutParams at this
   * point.
   */
  @NonNull
  public static ItemPlaylistGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.item_playlist_grid, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistGridBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    // The order is tvConnected, tvPlaylistName, tvPlaylistUrl. If the connected badge and the URL
    // are both missing, the error names tvConnected only.
    missingId: {
      id = R.id.tvConnected;
      TextView tvConnected = ViewBindings.findChildViewById(rootView, id);
      if (tvConnected == null) {
        break missingId;
      }

      id = R.id.tvPlaylistName;
      TextView tvPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistName == null) {
        break missingId;
      }

      id = R.id.tvPlaylistUrl;
      TextView tvPlaylistUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistUrl == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException for a root of any other type.
      return new ItemPlaylistGridBinding((LinearLayout) rootView, tvConnected, tvPlaylistName,
          tvPlaylistUrl);
    }
    // Turns the numeric id left by the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
