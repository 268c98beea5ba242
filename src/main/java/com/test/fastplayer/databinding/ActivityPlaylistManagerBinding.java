/*
 * Gives typed access to the playlist manager layout's list and empty-state label. inflate builds
 * the tree from the layout resource, optionally adds it to a parent, and passes the root to bind.
 * bind finds both ids or throws, naming the first one missing.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_playlist_manager: the playlist grid and its empty-state label under a
 * LinearLayout root.
 */
public final class ActivityPlaylistManagerBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class once both lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvPlaylists;

  @NonNull
  public final TextView tvEmpty;

  private ActivityPlaylistManagerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvPlaylists, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.rvPlaylists = rvPlaylists;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root's layout params to the container that later adds it.
   */
  @NonNull
  public static ActivityPlaylistManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_playlist_manager, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistManagerBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    // A missing rvPlaylists breaks out before tvEmpty is searched, so only the first absent id is
    // ever reported.
    missingId: {
      id = R.id.rvPlaylists;
      RecyclerView rvPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (rvPlaylists == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // A rootView of another class fails this cast with ClassCastException instead of the
      // missing-view message.
      return new ActivityPlaylistManagerBinding((LinearLayout) rootView, rvPlaylists, tvEmpty);
    }
    // Example: with tvEmpty absent, id holds R.id.tvEmpty here and the message ends with its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
