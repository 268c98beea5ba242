/*
 * Turns the item_category_hide layout into typed references to a CheckBox and a TextView. inflate
 * builds the tree and passes its root to bind. bind requires both children and throws for the
 * first one not found; otherwise it calls the private constructor with the LinearLayout root.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.item_category_hide: the checkbox marking a category hidden and its name, under a
 * LinearLayout root.
 */
public final class ItemCategoryHideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding stores no checked state of its own. The CheckBox holds it, so whoever fills the
   * row must set it each time the row shows a different category.
   */
  @NonNull
  public final CheckBox cbCategory;

  @NonNull
  public final TextView tvCategoryName;

  private ItemCategoryHideBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbCategory,
      @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.cbCategory = cbCategory;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryHideBinding inflate(@NonNull LayoutInflater inflater) {
    // For list rows, prefer the three-argument form with the list as parent and false. That
    // applies the row's XML width and height while leaving the list to add the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryHideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.item_category_hide, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryHideBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    missingId: {
      id = R.id.cbCategory;
      CheckBox cbCategory = ViewBindings.findChildViewById(rootView, id);
      if (cbCategory == null) {
        break missingId;
      }

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The cast of rootView is the last step that can
      // fail.
      return new ItemCategoryHideBinding((LinearLayout) rootView, cbCategory, tvCategoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
