/*
 * Binds the dialog_playlist_manager layout to a close ImageView, a RecyclerView for the playlists
 * and a TextView for the empty case. The inflate overloads inflate the layout and hand its root to
 * bind. bind resolves the three children by ID and constructs the binding only when all of them
 * exist; otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class DialogPlaylistManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RecyclerView rvPlaylists;

  @NonNull
  public final TextView tvNoPlaylists;

  private DialogPlaylistManagerBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
      @NonNull RecyclerView rvPlaylists, @NonNull TextView tvNoPlaylists) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rvPlaylists = rvPlaylists;
    this.tvNoPlaylists = tvNoPlaylists;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaylistManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent layout from which to build the root's layout
    // params, and the root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaylistManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_playlist_manager, parent, false);
    if (attachToParent) {
      // parent is nullable in the signature, but this branch dereferences it, so a caller passing
      // attachToParent as true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaylistManagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rvPlaylists;
      RecyclerView rvPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (rvPlaylists == null) {
        break missingId;
      }

      id = R.id.tvNoPlaylists;
      TextView tvNoPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPlaylists == null) {
        break missingId;
      }

      // The cast runs only after all three children were found; a root that is not a LinearLayout
      // throws ClassCastException here rather than the missing-view exception.
      return new DialogPlaylistManagerBinding((LinearLayout) rootView, btnClose, rvPlaylists,
          tvNoPlaylists);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
