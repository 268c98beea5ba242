/*
 * Binds the dialog_playlist_options layout to a cancel TextView and three LinearLayout rows for
 * connect, delete and edit. Inflating goes through bind, which finds each child under the root by
 * ID. If all four are found, it wraps them in an instance whose fields are non-null. Otherwise it
 * throws a NullPointerException naming the first ID that was missing.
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

public final class DialogPlaylistOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  /**
   * btnConnect, btnDelete and btnEdit are declared as LinearLayout containers rather than
   * TextViews, so the layout must give these IDs LinearLayout views; bind's typed locals depend on
   * that.
   */
  @NonNull
  public final LinearLayout btnConnect;

  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final LinearLayout btnEdit;

  private DialogPlaylistOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull LinearLayout btnConnect, @NonNull LinearLayout btnDelete,
      @NonNull LinearLayout btnEdit) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConnect = btnConnect;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaylistOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaylistOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_playlist_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaylistOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order: btnCancel, btnConnect, btnDelete, then btnEdit. If btnDelete is
    // absent, id holds R.id.btnDelete when the break fires, and btnEdit is not checked.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      LinearLayout btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      LinearLayout btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      return new DialogPlaylistOptionsBinding((LinearLayout) rootView, btnCancel, btnConnect,
          btnDelete, btnEdit);
    }
    // getResourceName turns the numeric ID left in id into its resource name, so the message reads
    // as a view name rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
