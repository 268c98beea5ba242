/*
 * Holds the season name and episode count views of a season tab. Both inflate paths end in bind.
 * bind finds tvEpisodeCount and then tvSeasonName under the root, and throws a
 * NullPointerException naming the first one that is absent, so a constructed binding always has
 * both.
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
 * Binds R.layout.item_season: name and episode count of one season tab.
 */
public final class ItemSeasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeCount;

  @NonNull
  public final TextView tvSeasonName;

  private ItemSeasonBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEpisodeCount,
      @NonNull TextView tvSeasonName) {
    this.rootView = rootView;
    this.tvEpisodeCount = tvEpisodeCount;
    this.tvSeasonName = tvSeasonName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the inflated root carries no LayoutParams, so its layout_ attributes wait
   * for whatever container adds it.
   */
  @NonNull
  public static ItemSeasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used to create LayoutParams for the root; the view is not attached yet.
    View root = inflater.inflate(R.layout.item_season, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // Leaving the block at a null skips the remaining lookup. If the episode count view is absent,
    // tvSeasonName is never searched.
    missingId: {
      id = R.id.tvEpisodeCount;
      TextView tvEpisodeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeCount == null) {
        break missingId;
      }

      id = R.id.tvSeasonName;
      TextView tvSeasonName = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonName == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout root is of
      // another type.
      return new ItemSeasonBinding((LinearLayout) rootView, tvEpisodeCount, tvSeasonName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
