/*
 * Binds the dialog_info layout, a LinearLayout root with five TextView children, to final fields.
 * Callers inflate through one of the two inflate methods, which pass the root on to bind, or call
 * bind on a view they already have. bind looks up the close button and the four info text views in
 * order and throws on the first one missing, so a returned binding holds no null view.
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

public final class DialogInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView here, whereas the close button in the category and language dialogs is an
   * ImageView; the layout must match or bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView tvInfoAccountState;

  @NonNull
  public final TextView tvInfoDeviceId;

  @NonNull
  public final TextView tvInfoExpireDate;

  @NonNull
  public final TextView tvInfoPlaylistExpiry;

  private DialogInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull TextView tvInfoAccountState, @NonNull TextView tvInfoDeviceId,
      @NonNull TextView tvInfoExpireDate, @NonNull TextView tvInfoPlaylistExpiry) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvInfoAccountState = tvInfoAccountState;
    this.tvInfoDeviceId = tvInfoDeviceId;
    this.tvInfoExpireDate = tvInfoExpireDate;
    this.tvInfoPlaylistExpiry = tvInfoPlaylistExpiry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the layout root; when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw after this block, skipping the rest of the lookups and
    // the constructor.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvInfoAccountState;
      TextView tvInfoAccountState = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoAccountState == null) {
        break missingId;
      }

      id = R.id.tvInfoDeviceId;
      TextView tvInfoDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoDeviceId == null) {
        break missingId;
      }

      id = R.id.tvInfoExpireDate;
      TextView tvInfoExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoExpireDate == null) {
        break missingId;
      }

      // Example: with only tvInfoPlaylistExpiry missing, the four earlier lookups succeed, id is
      // set here, and the message ends with ":id/tvInfoPlaylistExpiry".
      id = R.id.tvInfoPlaylistExpiry;
      TextView tvInfoPlaylistExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoPlaylistExpiry == null) {
        break missingId;
      }

      return new DialogInfoBinding((LinearLayout) rootView, btnClose, tvInfoAccountState,
          tvInfoDeviceId, tvInfoExpireDate, tvInfoPlaylistExpiry);
    }
    // Reached only by a break, so id names exactly one missing view, the first in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
