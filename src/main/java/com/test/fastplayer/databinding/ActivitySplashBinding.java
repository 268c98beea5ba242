/*
 * Wraps the splash layout. inflate builds the tree, and bind looks up the single status text
 * without ever throwing for a missing view. The private constructor then stores the root together
 * with that possibly null TextView.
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
 * Binds R.layout.activity_splash under a LinearLayout root. tvStatus is nullable: the splash
 * still works with a layout that has no status line.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final TextView tvStatus;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @Nullable TextView tvStatus) {
    this.rootView = rootView;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Unlike lookups that must succeed, a null result here is kept rather than reported, so
    // callers must check tvStatus before use. Only the LinearLayout cast on the next line can
    // throw.
    TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
    return new ActivitySplashBinding((LinearLayout) rootView, tvStatus);
  }
}
