/*
 * View binding for the add-Xtream screen. inflate builds the view tree from the layout and passes
 * it to bind. bind finds the seven required children by id and stores them in final public fields,
 * so the screen reaches the name, URL, username and password fields and the controls directly.
 * Binding either succeeds completely or throws a NullPointerException that names the first missing
 * id, so a holder is never returned with a partly filled set of views.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_add_xtream: the name, portal URL, username and password fields, the save
 * action, the back button and the loading row shown while the playlist is fetched, under a
 * LinearLayout root.
 */
public final class ActivityAddXtreamBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the accessor ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnSave;

  /**
   * etPassword is held like any other EditText. Its input type and masking come from the layout,
   * because this class sets none.
   */
  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPlaylistName;

  @NonNull
  public final EditText etPortalUrl;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final LinearLayout loadingLayout;

  /**
   * The constructor is private, so instances exist only after bind has found all seven views.
   * Fields are assigned once and never change.
   */
  private ActivityAddXtreamBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnSave, @NonNull EditText etPassword, @NonNull EditText etPlaylistName,
      @NonNull EditText etPortalUrl, @NonNull EditText etUsername,
      @NonNull LinearLayout loadingLayout) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.etPassword = etPassword;
    this.etPlaylistName = etPlaylistName;
    this.etPortalUrl = etPortalUrl;
    this.etUsername = etUsername;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout itself, the same view that was inflated or passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityAddXtreamBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned tree is detached and its root's layout_
    // attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddXtreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_add_xtream, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddXtreamBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    // Labelled block: any failed lookup breaks out to the throw after it. Lookups run in the fixed
    // order below, so the error names the earliest missing id in that order, not every missing
    // one.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the views below rootView, not rootView itself.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPlaylistName;
      EditText etPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (etPlaylistName == null) {
        break missingId;
      }

      id = R.id.etPortalUrl;
      EditText etPortalUrl = ViewBindings.findChildViewById(rootView, id);
      if (etPortalUrl == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast relies on the layout's root being
      // a LinearLayout and throws ClassCastException for any other type.
      return new ActivityAddXtreamBinding((LinearLayout) rootView, btnBack, btnSave, etPassword,
          etPlaylistName, etPortalUrl, etUsername, loadingLayout);
    }
    // getResourceName turns the int id into its package:type/name form, for example
    // com.test.fastplayer:id/etUsername, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
