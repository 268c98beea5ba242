/*
 * Binds the dialog_hide_categories layout, a LinearLayout root with six children, to final fields:
 * an ImageView, four TextViews and a RecyclerView. The inflate methods inflate the layout and hand
 * its root to bind, which resolves each child by id in a fixed order. If any child is missing,
 * bind throws naming the first absent id, so a returned binding has all six views non-null. The
 * RecyclerView still needs its own adapter and layout manager, which this class does not set.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

public final class DialogHideCategoriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageView here, unlike the TextView buttons below, so bind fails with ClassCastException if
   * the layout puts another type under btnClose.
   */
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final TextView btnShowAll;

  /**
   * bind only finds this list; it sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogHideCategoriesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnClose, @NonNull TextView btnSave, @NonNull TextView btnSelectAll,
      @NonNull TextView btnShowAll, @NonNull RecyclerView rvCategories,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.btnSelectAll = btnSelectAll;
    this.btnShowAll = btnShowAll;
    this.rvCategories = rvCategories;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHideCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHideCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation, but the root is added to it only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_hide_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHideCategoriesBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break out of this block leaves the missing view's id for the
    // message below.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.btnShowAll;
      TextView btnShowAll = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAll == null) {
        break missingId;
      }

      // Example: if rvCategories is absent, the four lookups above succeed, id becomes
      // R.id.rvCategories, and the message ends with ":id/rvCategories"; tvDialogTitle is never
      // looked up.
      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views; the root cast throws
      // ClassCastException if it is not a LinearLayout.
      return new DialogHideCategoriesBinding((LinearLayout) rootView, btnClose, btnSave,
          btnSelectAll, btnShowAll, rvCategories, tvDialogTitle);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name, and throws
    // Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
