/*
 * Turns the activity_settings layout into typed references to fourteen controls. inflate produces
 * the tree and passes its root to bind. bind looks up each child by id in a fixed order and either
 * hands them all to the private constructor or throws naming the first id not found. Every public
 * field of a returned binding is therefore non-null. getRoot exposes the LinearLayout for display.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_settings: the back button, the device id with its copy action, and one
 * TextView per setting, under a LinearLayout root.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only ImageButton here; the other thirteen controls are TextViews. A change of element type
   * in the XML must be matched both in this field and in its lookup in bind.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnChangeLanguage;

  @NonNull
  public final TextView btnChangePlaylist;

  @NonNull
  public final TextView btnClearCache;

  @NonNull
  public final TextView btnCopyDeviceId;

  @NonNull
  public final TextView btnHideLiveCategories;

  @NonNull
  public final TextView btnHideSeriesCategories;

  @NonNull
  public final TextView btnHideVodCategories;

  @NonNull
  public final TextView btnLiveStreamFormat;

  @NonNull
  public final TextView btnParentalControl;

  @NonNull
  public final TextView btnSubtitleSettings;

  @NonNull
  public final TextView btnUiMode;

  @NonNull
  public final TextView btnUpdateNow;

  @NonNull
  public final TextView tvDeviceId;

  /**
   * Takes fifteen references in field order, and only bind calls it. All parameters after btnBack
   * are TextViews, so two swapped arguments compile unnoticed and bind the wrong views.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnChangeLanguage, @NonNull TextView btnChangePlaylist,
      @NonNull TextView btnClearCache, @NonNull TextView btnCopyDeviceId,
      @NonNull TextView btnHideLiveCategories, @NonNull TextView btnHideSeriesCategories,
      @NonNull TextView btnHideVodCategories, @NonNull TextView btnLiveStreamFormat,
      @NonNull TextView btnParentalControl, @NonNull TextView btnSubtitleSettings,
      @NonNull TextView btnUiMode, @NonNull TextView btnUpdateNow, @NonNull TextView tvDeviceId) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeLanguage = btnChangeLanguage;
    this.btnChangePlaylist = btnChangePlaylist;
    this.btnClearCache = btnClearCache;
    this.btnCopyDeviceId = btnCopyDeviceId;
    this.btnHideLiveCategories = btnHideLiveCategories;
    this.btnHideSeriesCategories = btnHideSeriesCategories;
    this.btnHideVodCategories = btnHideVodCategories;
    this.btnLiveStreamFormat = btnLiveStreamFormat;
    this.btnParentalControl = btnParentalControl;
    this.btnSubtitleSettings = btnSubtitleSettings;
    this.btnUiMode = btnUiMode;
    this.btnUpdateNow = btnUpdateNow;
    this.tvDeviceId = tvDeviceId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout on every call. Holding the binding keeps every referenced view
    // reachable for as long as the binding is held.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout width and height attributes get no parent LayoutParams;
    // pass a parent through the three-argument form when that sizing matters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is this layout's root rather than parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      // Attaches before bind runs. findChildViewById searches only below rootView, so the parent's
      // other children are never matched even when they share an id.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so after a break it names the first view not found.
    int id;
    missingId: {
      // First of fourteen lookups, ordered by field name. A layout lacking both btnBack and
      // btnUpdateNow reports only btnBack; once btnBack is present, the next call reports
      // btnUpdateNow.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeLanguage;
      TextView btnChangeLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLanguage == null) {
        break missingId;
      }

      id = R.id.btnChangePlaylist;
      TextView btnChangePlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePlaylist == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      TextView btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.btnCopyDeviceId;
      TextView btnCopyDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyDeviceId == null) {
        break missingId;
      }

      id = R.id.btnHideLiveCategories;
      TextView btnHideLiveCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnHideLiveCategories == null) {
        break missingId;
      }

      id = R.id.btnHideSeriesCategories;
      TextView btnHideSeriesCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnHideSeriesCategories == null) {
        break missingId;
      }

      id = R.id.btnHideVodCategories;
      TextView btnHideVodCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnHideVodCategories == null) {
        break missingId;
      }

      id = R.id.btnLiveStreamFormat;
      TextView btnLiveStreamFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveStreamFormat == null) {
        break missingId;
      }

      id = R.id.btnParentalControl;
      TextView btnParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (btnParentalControl == null) {
        break missingId;
      }

      id = R.id.btnSubtitleSettings;
      TextView btnSubtitleSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitleSettings == null) {
        break missingId;
      }

      id = R.id.btnUiMode;
      TextView btnUiMode = ViewBindings.findChildViewById(rootView, id);
      if (btnUiMode == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      TextView btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      // The last lookup. Reaching the return below needs all fourteen results non-null, which is
      // what lets every public field carry @NonNull.
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnChangeLanguage,
          btnChangePlaylist, btnClearCache, btnCopyDeviceId, btnHideLiveCategories,
          btnHideSeriesCategories, btnHideVodCategories, btnLiveStreamFormat, btnParentalControl,
          btnSubtitleSettings, btnUiMode, btnUpdateNow, tvDeviceId);
    }
    // Resolves the int id into its resource name so the message says which entry is absent, for
    // example one ending in id/btnUiMode.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind declare nothing. A layout
    // with an absent id fails the first time it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
