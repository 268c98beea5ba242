/*
 * View binding for the add-M3U screen. inflate builds the view tree from the layout and hands it
 * to bind. bind looks up each required child by id and wraps them all in one holder with final
 * fields, so the screen reaches its widgets without repeated lookups. If any id is absent, bind
 * throws a NullPointerException naming the first missing one, so a broken layout fails when the
 * screen is created rather than on first use.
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
 * Binds R.layout.activity_add_m3u: the name and M3U URL fields, the save action, the back button
 * and the loading row shown while the playlist is fetched, under a LinearLayout root.
 */
public final class ActivityAddM3uBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the accessor ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etM3uUrl;

  @NonNull
  public final EditText etPlaylistName;

  @NonNull
  public final LinearLayout loadingLayout;

  /**
   * The constructor is private, so instances come only from bind after every view has been found.
   */
  private ActivityAddM3uBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnSave, @NonNull EditText etM3uUrl, @NonNull EditText etPlaylistName,
      @NonNull LinearLayout loadingLayout) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.etM3uUrl = etM3uUrl;
    this.etPlaylistName = etPlaylistName;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddM3uBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddM3uBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_add_m3u, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddM3uBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    // Labelled block: each failed lookup breaks out to the throw below and skips the constructor.
    // The return inside is reached only when all five views were found.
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

      id = R.id.etM3uUrl;
      EditText etM3uUrl = ViewBindings.findChildViewById(rootView, id);
      if (etM3uUrl == null) {
        break missingId;
      }

      id = R.id.etPlaylistName;
      EditText etPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (etPlaylistName == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a LinearLayout and throws ClassCastException
      // for any other root type.
      return new ActivityAddM3uBinding((LinearLayout) rootView, btnBack, btnSave, etM3uUrl,
          etPlaylistName, loadingLayout);
    }
    // getResourceName turns the int id into its package:type/name form, for example
    // com.test.fastplayer:id/btnSave, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
