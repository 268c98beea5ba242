/*
 * Binds the item_add_playlist layout, a FrameLayout root holding one LinearLayout card, to a typed
 * reference. inflate inflates the layout detached, attaches it when asked and passes the root to
 * bind. bind returns an instance when the card is found and throws a NullPointerException naming
 * the card's ID otherwise.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class ItemAddPlaylistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cardAddPlaylist;

  private ItemAddPlaylistBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout cardAddPlaylist) {
    this.rootView = rootView;
    this.cardAddPlaylist = cardAddPlaylist;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_add_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddPlaylistBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the code after it can still read the ID that failed.
    int id;
    missingId: {
      id = R.id.cardAddPlaylist;
      LinearLayout cardAddPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (cardAddPlaylist == null) {
        break missingId;
      }

      // Reached only when cardAddPlaylist is non-null; the cast requires the root to be a
      // FrameLayout.
      return new ItemAddPlaylistBinding((FrameLayout) rootView, cardAddPlaylist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
