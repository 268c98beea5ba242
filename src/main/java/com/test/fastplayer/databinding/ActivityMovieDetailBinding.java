/*
 * Gives typed access to the movie detail layout's buttons, images and text views. inflate turns
 * the layout resource into a view tree, optionally adds it to a parent and passes the root to
 * bind. bind looks up eighteen ids in alphabetical order and either builds the instance or throws,
 * naming the first id not found. Views nested inside others, such as the favorite icon and text,
 * get their own fields, so callers change them directly without walking the tree.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_movie_detail under a FrameLayout root: header texts, images and
 * actions; btnFavorite holds ivFavoriteIcon and tvFavoriteText.
 */
public final class ActivityMovieDetailBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class once every lookup has passed;
   * any other root class fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBack;

  /**
   * A LinearLayout rather than a Button, so it has no text of its own; its visible content comes
   * from ivFavoriteIcon and tvFavoriteText, which are bound separately.
   */
  @NonNull
  public final LinearLayout btnFavorite;

  @NonNull
  public final Button btnPlay;

  /**
   * An ImageButton, unlike the Button-typed btnBack and btnPlay, so it shows an image rather than
   * text.
   */
  @NonNull
  public final ImageButton btnTrailer;

  @NonNull
  public final ImageView ivBackdrop;

  @NonNull
  public final ImageView ivFavoriteIcon;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final TextView tvCast;

  @NonNull
  public final TextView tvCastLabel;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDirector;

  @NonNull
  public final TextView tvDirectorLabel;

  @NonNull
  public final TextView tvFavoriteText;

  @NonNull
  public final TextView tvGenre;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleBar;

  /**
   * Private, so every instance comes from bind with all eighteen views already found non-null.
   */
  private ActivityMovieDetailBinding(@NonNull FrameLayout rootView, @NonNull Button btnBack,
      @NonNull LinearLayout btnFavorite, @NonNull Button btnPlay, @NonNull ImageButton btnTrailer,
      @NonNull ImageView ivBackdrop, @NonNull ImageView ivFavoriteIcon, @NonNull ImageView ivPoster,
      @NonNull TextView tvCast, @NonNull TextView tvCastLabel, @NonNull TextView tvDescription,
      @NonNull TextView tvDirector, @NonNull TextView tvDirectorLabel,
      @NonNull TextView tvFavoriteText, @NonNull TextView tvGenre, @NonNull TextView tvMeta,
      @NonNull TextView tvRating, @NonNull TextView tvTitle, @NonNull TextView tvTitleBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.btnPlay = btnPlay;
    this.btnTrailer = btnTrailer;
    this.ivBackdrop = ivBackdrop;
    this.ivFavoriteIcon = ivFavoriteIcon;
    this.ivPoster = ivPoster;
    this.tvCast = tvCast;
    this.tvCastLabel = tvCastLabel;
    this.tvDescription = tvDescription;
    this.tvDirector = tvDirector;
    this.tvDirectorLabel = tvDirectorLabel;
    this.tvFavoriteText = tvFavoriteText;
    this.tvGenre = tvGenre;
    this.tvMeta = tvMeta;
    this.tvRating = tvRating;
    this.tvTitle = tvTitle;
    this.tvTitleBar = tvTitleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot resolve the root's layout params; the container that
   * later adds the root supplies them.
   */
  @NonNull
  public static ActivityMovieDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMovieDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root; if attachToParent is true
    // the next step adds it, and a null parent then fails with NullPointerException.
    View root = inflater.inflate(R.layout.activity_movie_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMovieDetailBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // A failed lookup breaks out to the throw below and skips the rest; only when all eighteen
    // succeed does control reach the return.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // Found by searching inside rootView, so the favorite views nested inside this one are still
      // reached directly by their own lookups.
      id = R.id.btnFavorite;
      LinearLayout btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnTrailer;
      ImageButton btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.ivBackdrop;
      ImageView ivBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivBackdrop == null) {
        break missingId;
      }

      // The lookup is matched only by id and then cast to the assigned type; a view with this id
      // but another class fails with ClassCastException, not the missing-view message.
      id = R.id.ivFavoriteIcon;
      ImageView ivFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.ivPoster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.tvCast;
      TextView tvCast = ViewBindings.findChildViewById(rootView, id);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tvCastLabel;
      TextView tvCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCastLabel == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDirector;
      TextView tvDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvDirector == null) {
        break missingId;
      }

      id = R.id.tvDirectorLabel;
      TextView tvDirectorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectorLabel == null) {
        break missingId;
      }

      // Example: if tvFavoriteText and tvTitle are both absent, the break happens here, so the
      // message names tvFavoriteText only.
      id = R.id.tvFavoriteText;
      TextView tvFavoriteText = ViewBindings.findChildViewById(rootView, id);
      if (tvFavoriteText == null) {
        break missingId;
      }

      id = R.id.tvGenre;
      TextView tvGenre = ViewBindings.findChildViewById(rootView, id);
      if (tvGenre == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last lookup; once it succeeds every local view is non-null and the block falls through to
      // the return.
      id = R.id.tvTitleBar;
      TextView tvTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; with many TextViews of one type, a
      // swap would compile yet put the wrong view in a field.
      return new ActivityMovieDetailBinding((FrameLayout) rootView, btnBack, btnFavorite, btnPlay,
          btnTrailer, ivBackdrop, ivFavoriteIcon, ivPoster, tvCast, tvCastLabel, tvDescription,
          tvDirector, tvDirectorLabel, tvFavoriteText, tvGenre, tvMeta, tvRating, tvTitle,
          tvTitleBar);
    }
    // Turns the id left by the break into its full resource name, such as
    // com.test.fastplayer:id/tvTitle, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
