/*
 * Binds the dialog_resume layout to two TextView buttons, resume and start over, and a TextView
 * for resume details. Callers get an instance only through inflate or bind, because the
 * constructor is private. bind returns an instance only when all three views are found, and it
 * throws a NullPointerException naming the missing ID otherwise.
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

public final class DialogResumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnResume;

  @NonNull
  public final TextView btnStartOver;

  @NonNull
  public final TextView tvResumeInfo;

  /**
   * Private, so bind is the single place where instances are built, and the null checks in bind
   * guard every field assigned here.
   */
  private DialogResumeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnResume,
      @NonNull TextView btnStartOver, @NonNull TextView tvResumeInfo) {
    this.rootView = rootView;
    this.btnResume = btnResume;
    this.btnStartOver = btnStartOver;
    this.tvResumeInfo = tvResumeInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_resume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResumeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup skip straight to the exception code below, with id
    // still holding the ID that failed.
    missingId: {
      id = R.id.btnResume;
      TextView btnResume = ViewBindings.findChildViewById(rootView, id);
      if (btnResume == null) {
        break missingId;
      }

      id = R.id.btnStartOver;
      TextView btnStartOver = ViewBindings.findChildViewById(rootView, id);
      if (btnStartOver == null) {
        break missingId;
      }

      id = R.id.tvResumeInfo;
      TextView tvResumeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvResumeInfo == null) {
        break missingId;
      }

      return new DialogResumeBinding((LinearLayout) rootView, btnResume, btnStartOver,
          tvResumeInfo);
    }
    // The name comes from the root's resources, so it resolves in the same package the layout was
    // inflated from.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
