/*
 * Binds the dialog_subtitle_settings layout to twelve TextViews under a LinearLayout root. Three
 * of them choose a background, four choose a colour, three choose a size, and two are the cancel
 * and save buttons. Both inflate overloads inflate the layout without attaching it, add it to the
 * parent when asked, and pass the root to bind. bind resolves the twelve IDs in order, and any
 * miss ends in a NullPointerException naming that ID. A successful call yields an instance in
 * which every button field is non-null.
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

public final class DialogSubtitleSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The button fields are grouped by prefix, btnBg, btnColor and btnSize, with btnCancel and
   * btnSave in between, and they appear in alphabetical order, which is also the order bind checks
   * them.
   */
  @NonNull
  public final TextView btnBgBlack;

  @NonNull
  public final TextView btnBgDarkGray;

  @NonNull
  public final TextView btnBgNone;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnColorCyan;

  @NonNull
  public final TextView btnColorGreen;

  @NonNull
  public final TextView btnColorWhite;

  @NonNull
  public final TextView btnColorYellow;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnSizeLarge;

  @NonNull
  public final TextView btnSizeMedium;

  @NonNull
  public final TextView btnSizeSmall;

  /**
   * Parameters are positional and all of type TextView, so swapping two arguments would still
   * compile but bind the wrong buttons; the order here must match the call in bind.
   */
  private DialogSubtitleSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBgBlack, @NonNull TextView btnBgDarkGray, @NonNull TextView btnBgNone,
      @NonNull TextView btnCancel, @NonNull TextView btnColorCyan, @NonNull TextView btnColorGreen,
      @NonNull TextView btnColorWhite, @NonNull TextView btnColorYellow, @NonNull TextView btnSave,
      @NonNull TextView btnSizeLarge, @NonNull TextView btnSizeMedium,
      @NonNull TextView btnSizeSmall) {
    this.rootView = rootView;
    this.btnBgBlack = btnBgBlack;
    this.btnBgDarkGray = btnBgDarkGray;
    this.btnBgNone = btnBgNone;
    this.btnCancel = btnCancel;
    this.btnColorCyan = btnColorCyan;
    this.btnColorGreen = btnColorGreen;
    this.btnColorWhite = btnColorWhite;
    this.btnColorYellow = btnColorYellow;
    this.btnSave = btnSave;
    this.btnSizeLarge = btnSizeLarge;
    this.btnSizeMedium = btnSizeMedium;
    this.btnSizeSmall = btnSizeSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubtitleSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubtitleSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent here lets the inflater build the root's layout params from it without
    // attaching the root, which keeps the returned view equal to the layout root that bind
    // expects.
    View root = inflater.inflate(R.layout.dialog_subtitle_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubtitleSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Twelve lookups run one after another and stop at the first miss. For example, if the first
    // eight views exist but btnSave does not, id is R.id.btnSave at the break, and btnSizeLarge,
    // btnSizeMedium and btnSizeSmall are never searched.
    missingId: {
      id = R.id.btnBgBlack;
      TextView btnBgBlack = ViewBindings.findChildViewById(rootView, id);
      if (btnBgBlack == null) {
        break missingId;
      }

      id = R.id.btnBgDarkGray;
      TextView btnBgDarkGray = ViewBindings.findChildViewById(rootView, id);
      if (btnBgDarkGray == null) {
        break missingId;
      }

      id = R.id.btnBgNone;
      TextView btnBgNone = ViewBindings.findChildViewById(rootView, id);
      if (btnBgNone == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnColorCyan;
      TextView btnColorCyan = ViewBindings.findChildViewById(rootView, id);
      if (btnColorCyan == null) {
        break missingId;
      }

      id = R.id.btnColorGreen;
      TextView btnColorGreen = ViewBindings.findChildViewById(rootView, id);
      if (btnColorGreen == null) {
        break missingId;
      }

      id = R.id.btnColorWhite;
      TextView btnColorWhite = ViewBindings.findChildViewById(rootView, id);
      if (btnColorWhite == null) {
        break missingId;
      }

      id = R.id.btnColorYellow;
      TextView btnColorYellow = ViewBindings.findChildViewById(rootView, id);
      if (btnColorYellow == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSizeLarge;
      TextView btnSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (btnSizeLarge == null) {
        break missingId;
      }

      id = R.id.btnSizeMedium;
      TextView btnSizeMedium = ViewBindings.findChildViewById(rootView, id);
      if (btnSizeMedium == null) {
        break missingId;
      }

      id = R.id.btnSizeSmall;
      TextView btnSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (btnSizeSmall == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all twelve children are found, so a root of
      // another type fails with ClassCastException, not with the missing-view message.
      return new DialogSubtitleSettingsBinding((LinearLayout) rootView, btnBgBlack, btnBgDarkGray,
          btnBgNone, btnCancel, btnColorCyan, btnColorGreen, btnColorWhite, btnColorYellow, btnSave,
          btnSizeLarge, btnSizeMedium, btnSizeSmall);
    }
    // The exception type is NullPointerException even though nothing was dereferenced; callers
    // that catch it will see the resource name of the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
