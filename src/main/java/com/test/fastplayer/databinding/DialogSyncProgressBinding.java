/*
 * Binds the dialog_sync_progress layout to a ProgressBar and three TextViews for the percent,
 * status and title. The inflate overloads lead into bind, which requires all four children under
 * the LinearLayout root. It builds the binding with non-null fields or throws a
 * NullPointerException that names the first missing ID.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class DialogSyncProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvSyncStatus;

  @NonNull
  public final TextView tvSyncTitle;

  private DialogSyncProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvProgressPercent,
      @NonNull TextView tvSyncStatus, @NonNull TextView tvSyncTitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvProgressPercent = tvProgressPercent;
    this.tvSyncStatus = tvSyncStatus;
    this.tvSyncTitle = tvSyncTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, and the optional addView below performs the attachment, so
    // bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.dialog_sync_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run in order: progressBar, tvProgressPercent, tvSyncStatus, tvSyncTitle. If
    // tvSyncStatus is not found, the block breaks with id set to R.id.tvSyncStatus, and
    // tvSyncTitle is left unchecked.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvProgressPercent;
      TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercent == null) {
        break missingId;
      }

      id = R.id.tvSyncStatus;
      TextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      id = R.id.tvSyncTitle;
      TextView tvSyncTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTitle == null) {
        break missingId;
      }

      return new DialogSyncProgressBinding((LinearLayout) rootView, progressBar, tvProgressPercent,
          tvSyncStatus, tvSyncTitle);
    }
    // Converting the ID to its resource name makes the error identify which required view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
