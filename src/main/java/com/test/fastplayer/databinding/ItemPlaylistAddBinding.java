/*
 * Wraps the add-playlist tile as a typed root only, because the layout has no child views with ids
 * to look up. Both inflate overloads go through bind, which does nothing but check for null and
 * cast.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.test.fastplayer.R;

/**
 * Binds R.layout.item_playlist_add: the "add playlist" tile, whose LinearLayout root is the only
 * view used.
 */
public final class ItemPlaylistAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemPlaylistAddBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes in item_playlist_add are not applied until the
   * view is added to a container.
   */
  @NonNull
  public static ItemPlaylistAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.item_playlist_add, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistAddBinding bind(@NonNull View rootView) {
    // Casting null to LinearLayout would succeed, so this check is what stops a binding from
    // holding a null root. The exception message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout has no child views with IDs, so only the root is kept. A root of another
    // type throws ClassCastException.
    return new ItemPlaylistAddBinding((LinearLayout) rootView);
  }
}
