/*
 * Binds the item_category layout, a LinearLayout root, to two TextViews for a category name and a
 * channel count. The inflate overloads inflate detached, optionally add the root to the parent and
 * call bind. bind resolves both IDs and builds the binding, or throws a NullPointerException
 * naming the first missing one.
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

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCategoryName;

  @NonNull
  public final TextView tvChannelCount;

  private ItemCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCategoryName,
      @NonNull TextView tvChannelCount) {
    this.rootView = rootView;
    this.tvCategoryName = tvCategoryName;
    this.tvChannelCount = tvChannelCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // tvCategoryName is checked before tvChannelCount, so if both are absent, the error names
    // tvCategoryName.
    missingId: {
      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.tvChannelCount;
      TextView tvChannelCount = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelCount == null) {
        break missingId;
      }

      // Both views were checked for null above, so the instance holds two non-null TextViews.
      return new ItemCategoryBinding((LinearLayout) rootView, tvCategoryName, tvChannelCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
