/*
 * Gives typed access to every view of the live TV layout, including a nested binding for the
 * included fullscreen controls. inflate turns the layout resource into a view tree, optionally
 * adds it to a parent and passes the root to bind. bind looks up eighteen ids in alphabetical
 * order and wraps the controls include in its own binding as soon as it is found. It then either
 * builds the instance or throws, naming the first id missing. All fields are final, so one
 * instance always refers to the same view tree.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_live_tv. rvChannels sits in the channel pane, rightPane is a child of
 * a horizontal LinearLayout, and controlsOverlay is the included layout_fullscreen_controls.
 */
public final class ActivityLiveTvBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class; a root of any other class
   * makes bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  /**
   * A nested binding rather than a plain view, so code reaches the overlay's own views through
   * this field's members.
   */
  @NonNull
  public final LayoutFullscreenControlsBinding controlsOverlay;

  @NonNull
  public final ScrollView epgScrollView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rightPane;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvEpgDescription;

  @NonNull
  public final TextView tvEpgTime;

  @NonNull
  public final TextView tvEpgTitle;

  @NonNull
  public final TextView tvNextLabel;

  @NonNull
  public final TextView tvNextProgram;

  /**
   * Private, so instances come only from bind, which checks every view first; the constructor
   * itself does no checks.
   */
  private ActivityLiveTvBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull LayoutFullscreenControlsBinding controlsOverlay, @NonNull ScrollView epgScrollView,
      @NonNull EditText etSearch, @NonNull LinearLayout loadingLayout,
      @NonNull FrameLayout playerContainer, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout rightPane,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvChannels,
      @NonNull LinearLayout topBar, @NonNull TextView tvChannelName,
      @NonNull TextView tvEpgDescription, @NonNull TextView tvEpgTime, @NonNull TextView tvEpgTitle,
      @NonNull TextView tvNextLabel, @NonNull TextView tvNextProgram) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.controlsOverlay = controlsOverlay;
    this.epgScrollView = epgScrollView;
    this.etSearch = etSearch;
    this.loadingLayout = loadingLayout;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.rightPane = rightPane;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.topBar = topBar;
    this.tvChannelName = tvChannelName;
    this.tvEpgDescription = tvEpgDescription;
    this.tvEpgTime = tvEpgTime;
    this.tvEpgTitle = tvEpgTitle;
    this.tvNextLabel = tvNextLabel;
    this.tvNextProgram = tvNextProgram;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot resolve the root's layout params, so the container it
   * is later added to supplies them.
   */
  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build the root's layout params from
    // parent without adding the root yet.
    View root = inflater.inflate(R.layout.activity_live_tv, parent, false);
    // Adds the root only after inflation, so bind still receives this layout's root; a null parent
    // with true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveTvBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // Every failed lookup breaks to the throw after this block and skips the rest; reaching the
    // return means all eighteen views were found.
    missingId: {
      // Lookups search the views inside rootView, not rootView itself, so nesting depth does not
      // matter but the root's own id is never matched.
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.controlsOverlay;
      View controlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (controlsOverlay == null) {
        break missingId;
      }
      // The view found under the include's id is handed whole to
      // LayoutFullscreenControlsBinding.bind, and this happens before the remaining lookups run.
      LayoutFullscreenControlsBinding binding_controlsOverlay =
          LayoutFullscreenControlsBinding.bind(controlsOverlay);

      // Example: if both epgScrollView and tvEpgTitle are absent, the break happens here, so the
      // message names only epgScrollView.
      id = R.id.epgScrollView;
      ScrollView epgScrollView = ViewBindings.findChildViewById(rootView, id);
      if (epgScrollView == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rightPane;
      LinearLayout rightPane = ViewBindings.findChildViewById(rootView, id);
      if (rightPane == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvChannels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvChannelName;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tvEpgDescription;
      TextView tvEpgDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgDescription == null) {
        break missingId;
      }

      id = R.id.tvEpgTime;
      TextView tvEpgTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgTime == null) {
        break missingId;
      }

      id = R.id.tvEpgTitle;
      TextView tvEpgTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgTitle == null) {
        break missingId;
      }

      id = R.id.tvNextLabel;
      TextView tvNextLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNextLabel == null) {
        break missingId;
      }

      // Last lookup; once it succeeds all eighteen local views are non-null and the block falls
      // through to the return.
      id = R.id.tvNextProgram;
      TextView tvNextProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvNextProgram == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; swapping two of the same type,
      // such as the TextViews, would compile but mislabel the fields.
      return new ActivityLiveTvBinding((LinearLayout) rootView, btnBack, binding_controlsOverlay,
          epgScrollView, etSearch, loadingLayout, playerContainer, playerView, progressBar,
          rightPane, rvCategories, rvChannels, topBar, tvChannelName, tvEpgDescription, tvEpgTime,
          tvEpgTitle, tvNextLabel, tvNextProgram);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as an unchecked NullPointerException carrying that name; nothing is
    // returned for a partial layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
