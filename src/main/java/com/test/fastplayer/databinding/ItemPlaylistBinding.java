/*
 * Gives a playlist row typed access to its name, URL and status text views. The inflate overloads
 * create item_playlist and defer to bind. bind requires all three views and a LinearLayout root
 * before it calls the private constructor. A missing view aborts with a NullPointerException that
 * names that view's resource.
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
 * Binds R.layout.item_playlist: one playlist tile with its name, URL and active badge (tvStatus)
 * under a LinearLayout root.
 */
public final class ItemPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPlaylistName;

  @NonNull
  public final TextView tvPlaylistUrl;

  @NonNull
  public final TextView tvStatus;

  private ItemPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPlaylistName,
      @NonNull TextView tvPlaylistUrl, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.tvPlaylistName = tvPlaylistName;
    this.tvPlaylistUrl = tvPlaylistUrl;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless inflate: the root gets no LayoutParams from its XML here, so its layout_ sizes
   * apply only after a container adds it with LayoutParams of its own.
   */
  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    // Lookups run name, then URL, then status. The labelled block is left at the first null, so
    // later ids are never searched and id holds the one that failed.
    missingId: {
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

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast requires the layout root to be a
      // LinearLayout.
      return new ItemPlaylistBinding((LinearLayout) rootView, tvPlaylistName, tvPlaylistUrl,
          tvStatus);
    }
    // id is still the id of the failed lookup, for example R.id.tvPlaylistUrl when the URL view is
    // absent. Its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
