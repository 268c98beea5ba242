/*
 * Turns the activity_trial_expired layout into typed references to three Buttons and three
 * TextViews. inflate creates the tree and passes its root to bind. bind finds each child by id,
 * stopping with a NullPointerException that names the first absent id. Otherwise it builds the
 * binding through the private constructor, so all six fields of a returned instance are non-null.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_trial_expired: title, message, device id and the three actions.
 */
public final class ActivityTrialExpiredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind requires all six views, so a layout lacking, say, btnExit makes bind throw instead of
   * producing a binding with a null button.
   */
  @NonNull
  public final Button btnCopyDeviceId;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private ActivityTrialExpiredBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCopyDeviceId, @NonNull Button btnExit, @NonNull Button btnRetry,
      @NonNull TextView tvDeviceId, @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCopyDeviceId = btnCopyDeviceId;
    this.btnExit = btnExit;
    this.btnRetry = btnRetry;
    this.tvDeviceId = tvDeviceId;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrialExpiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrialExpiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies the LayoutParams type for the root here. Attachment, if asked
    // for, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_trial_expired, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this line throws a NullPointerException before
      // bind is reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrialExpiredBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null. If btnRetry and tvTitle are both
      // absent, only btnRetry is named.
      id = R.id.btnCopyDeviceId;
      Button btnCopyDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyDeviceId == null) {
        break missingId;
      }

      id = R.id.btnExit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityTrialExpiredBinding((LinearLayout) rootView, btnCopyDeviceId, btnExit,
          btnRetry, tvDeviceId, tvMessage, tvTitle);
    }
    // Converts the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
