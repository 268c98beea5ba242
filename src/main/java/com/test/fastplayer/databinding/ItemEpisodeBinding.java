/*
 * Holds typed references to the three text views of an episode row, so callers need no
 * findViewById. Both inflate overloads build the layout and pass its root to bind. bind looks each
 * view up by id and throws if one is absent. The constructor is private and only bind calls it, so
 * every public field is non-null once an instance exists.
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
 * Binds R.layout.item_episode: number, name and duration of one episode row.
 */
public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeDuration;

  @NonNull
  public final TextView tvEpisodeName;

  @NonNull
  public final TextView tvEpisodeNumber;

  private ItemEpisodeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEpisodeDuration,
      @NonNull TextView tvEpisodeName, @NonNull TextView tvEpisodeNumber) {
    this.rootView = rootView;
    this.tvEpisodeDuration = tvEpisodeDuration;
    this.tvEpisodeName = tvEpisodeName;
    this.tvEpisodeNumber = tvEpisodeNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so layout_ attributes on
   * the root of item_episode are not applied until some container adds the view.
   */
  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root for that parent. Adding the
    // view is left to the branch below, so the binding still wraps the row root and not parent.
    View root = inflater.inflate(R.layout.item_episode, parent, false);
    if (attachToParent) {
      // parent has to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // Each lookup leaves this block at the first null and skips the rest. For example, if
    // tvEpisodeName is absent, tvEpisodeNumber is never searched and id stays R.id.tvEpisodeName.
    missingId: {
      id = R.id.tvEpisodeDuration;
      TextView tvEpisodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeDuration == null) {
        break missingId;
      }

      id = R.id.tvEpisodeName;
      TextView tvEpisodeName = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeName == null) {
        break missingId;
      }

      id = R.id.tvEpisodeNumber;
      TextView tvEpisodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNumber == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new ItemEpisodeBinding((LinearLayout) rootView, tvEpisodeDuration, tvEpisodeName,
          tvEpisodeNumber);
    }
    // getResourceName gives the full package:id/entry name, so the message says which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
