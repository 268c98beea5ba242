/*
 * Binds the dialog_add_playlist_type layout, a LinearLayout root holding one TextView and two
 * LinearLayout children, to final fields. The inflate methods inflate the layout and pass its root
 * to bind. bind looks up the three children by id in order and throws with the first missing id's
 * name rather than returning a partial binding.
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

public final class DialogAddPlaylistTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  /**
   * Typed as LinearLayout, not a button widget, so click listeners attach to the container;
   * another view type under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout btnLoginCredentials;

  @NonNull
  public final LinearLayout btnM3uUrl;

  private DialogAddPlaylistTypeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull LinearLayout btnLoginCredentials, @NonNull LinearLayout btnM3uUrl) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnLoginCredentials = btnLoginCredentials;
    this.btnM3uUrl = btnM3uUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddPlaylistTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddPlaylistTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root and not parent;
    // attachToParent then adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_add_playlist_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddPlaylistTypeBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup leaves the block with id still holding that view's id, which the exception
    // after the block reports.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnLoginCredentials;
      LinearLayout btnLoginCredentials = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginCredentials == null) {
        break missingId;
      }

      id = R.id.btnM3uUrl;
      LinearLayout btnM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnM3uUrl == null) {
        break missingId;
      }

      return new DialogAddPlaylistTypeBinding((LinearLayout) rootView, btnCancel,
          btnLoginCredentials, btnM3uUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
