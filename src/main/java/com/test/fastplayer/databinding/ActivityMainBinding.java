/*
 * Gives typed access to the main screen layout's buttons, cards and text views. inflate turns the
 * layout resource into a view tree, optionally adds it to a parent and passes the root to bind.
 * bind looks up ten ids in alphabetical order and either builds the instance or throws, naming the
 * first id not found.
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
 * Binds R.layout.activity_main: clock, playlist lines, the three focusable cards and the bottom
 * buttons.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot, and typed as LinearLayout because bind casts the root to that class after
   * all lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnInfo;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final LinearLayout cardLive;

  @NonNull
  public final LinearLayout cardMovies;

  @NonNull
  public final LinearLayout cardSeries;

  @NonNull
  public final TextView tvDateTime;

  @NonNull
  public final TextView tvPlaylistExpiry;

  @NonNull
  public final TextView tvPlaylistName;

  /**
   * Private, so every instance comes from bind with all ten views already found non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnExit,
      @NonNull Button btnInfo, @NonNull Button btnRefresh, @NonNull Button btnSettings,
      @NonNull LinearLayout cardLive, @NonNull LinearLayout cardMovies,
      @NonNull LinearLayout cardSeries, @NonNull TextView tvDateTime,
      @NonNull TextView tvPlaylistExpiry, @NonNull TextView tvPlaylistName) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnInfo = btnInfo;
    this.btnRefresh = btnRefresh;
    this.btnSettings = btnSettings;
    this.cardLive = cardLive;
    this.cardMovies = cardMovies;
    this.cardSeries = cardSeries;
    this.tvDateTime = tvDateTime;
    this.tvPlaylistExpiry = tvPlaylistExpiry;
    this.tvPlaylistName = tvPlaylistName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot resolve the root's layout params; the container that
   * later adds the root supplies them.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root; when attachToParent is true
    // the next step adds it, and a null parent then fails with NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // A failed lookup breaks out to the throw below and skips later lookups; only when all ten
    // succeed does control reach the return.
    missingId: {
      // Each lookup searches the views inside rootView, not rootView itself, and returns null when
      // no descendant has the id.
      id = R.id.btnExit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      Button btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.cardLive;
      LinearLayout cardLive = ViewBindings.findChildViewById(rootView, id);
      if (cardLive == null) {
        break missingId;
      }

      id = R.id.cardMovies;
      LinearLayout cardMovies = ViewBindings.findChildViewById(rootView, id);
      if (cardMovies == null) {
        break missingId;
      }

      // Example: with cardSeries and tvDateTime both absent, the break happens here, so the
      // message names cardSeries only.
      id = R.id.cardSeries;
      LinearLayout cardSeries = ViewBindings.findChildViewById(rootView, id);
      if (cardSeries == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tvPlaylistExpiry;
      TextView tvPlaylistExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistExpiry == null) {
        break missingId;
      }

      id = R.id.tvPlaylistName;
      TextView tvPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistName == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the Buttons and the TextViews share
      // types, so a swap would compile yet mislabel fields.
      return new ActivityMainBinding((LinearLayout) rootView, btnExit, btnInfo, btnRefresh,
          btnSettings, cardLive, cardMovies, cardSeries, tvDateTime, tvPlaylistExpiry,
          tvPlaylistName);
    }
    // Turns the id left by the break into its full resource name for the message, which names
    // exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
