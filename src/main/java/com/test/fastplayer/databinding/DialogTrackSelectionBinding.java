/*
 * Binds the dialog_track_selection layout to a close ImageButton, a track ImageView and a
 * RecyclerView of tracks, under a FrameLayout root. The inflate overloads inflate the layout and
 * delegate to bind. bind requires all three children and throws a NullPointerException naming the
 * first absent ID. getRoot returns the root as a FrameLayout.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class DialogTrackSelectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView ivTrackIcon;

  @NonNull
  public final RecyclerView rvTracks;

  private DialogTrackSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageView ivTrackIcon,
      @NonNull RecyclerView rvTracks) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivTrackIcon = ivTrackIcon;
    this.rvTracks = rvTracks;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment means the caller is responsible for placing the returned
    // root into a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_track_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnClose;
      // btnClose is typed ImageButton here, so the view with this ID in the layout must be an
      // ImageButton or a subclass of it.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ivTrackIcon;
      ImageView ivTrackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTrackIcon == null) {
        break missingId;
      }

      id = R.id.rvTracks;
      RecyclerView rvTracks = ViewBindings.findChildViewById(rootView, id);
      if (rvTracks == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, unlike the LinearLayout roots of the other dialogs, so
      // this layout's top element must be a FrameLayout.
      return new DialogTrackSelectionBinding((FrameLayout) rootView, btnClose, ivTrackIcon,
          rvTracks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
