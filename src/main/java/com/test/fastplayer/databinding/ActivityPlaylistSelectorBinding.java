/*
 * Turns the activity_playlist_selector layout into typed view references. inflate builds the view
 * tree and hands its root to bind. bind finds each required child by id and passes them all to the
 * private constructor, and getRoot gives the tree back to the caller. Because bind is the only
 * path to the constructor and it throws at the first child it cannot find, every public field of a
 * returned instance is non-null. The object changes no view; it only holds them.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_playlist_selector: the playlist grid with its empty state, the add and
 * back actions, and the device id, QR code and activation status, under a LinearLayout root.
 */
public final class ActivityPlaylistSelectorBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts it to LinearLayout only after all seven lookups succeed,
   * so a missing child is reported before a wrong root type would show up as a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAddPlaylist;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvPlaylists;

  @NonNull
  public final TextView tvActivationStatus;

  @NonNull
  public final TextView tvDeviceId;

  private ActivityPlaylistSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAddPlaylist, @NonNull ImageButton btnBack, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvPlaylists,
      @NonNull TextView tvActivationStatus, @NonNull TextView tvDeviceId) {
    this.rootView = rootView;
    this.btnAddPlaylist = btnAddPlaylist;
    this.btnBack = btnBack;
    this.ivQrCode = ivQrCode;
    this.layoutEmpty = layoutEmpty;
    this.rvPlaylists = rvPlaylists;
    this.tvActivationStatus = tvActivationStatus;
    this.tvDeviceId = tvDeviceId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout width and height attributes have nothing to build
    // LayoutParams from. Use the three-argument form when that sizing matters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_playlist_selector, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistSelectorBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first null. If both btnBack and tvDeviceId
      // are absent, only btnBack reaches the exception message.
      id = R.id.btnAddPlaylist;
      TextView btnAddPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPlaylist == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rvPlaylists;
      RecyclerView rvPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (rvPlaylists == null) {
        break missingId;
      }

      id = R.id.tvActivationStatus;
      TextView tvActivationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActivationStatus == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      return new ActivityPlaylistSelectorBinding((LinearLayout) rootView, btnAddPlaylist, btnBack,
          ivQrCode, layoutEmpty, rvPlaylists, tvActivationStatus, tvDeviceId);
    }
    // getResourceName turns the int id into its full package:type/entry form. For example, the
    // name ends in id/ivQrCode when the QR image is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
