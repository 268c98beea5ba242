/*
 * Turns the activity_series_detail layout into eighteen typed references: poster and backdrop
 * images, text fields for the series data, a favourite control, a progress bar and two
 * RecyclerViews. inflate creates the tree, and bind searches it for each child in a fixed order.
 * bind either passes every view to the private constructor or throws for the first id it cannot
 * find, so a built instance never holds a null field. getRoot returns the FrameLayout that the
 * caller puts on screen.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_series_detail under a FrameLayout root: header, seasons row and
 * episode list.
 */
public final class ActivitySeriesDetailBinding implements ViewBinding {
  /**
   * The root is typed as FrameLayout rather than LinearLayout, so getRoot returns that type and
   * callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBack;

  /**
   * The field type follows the XML element, so this favourite control is a LinearLayout and offers
   * no Button methods.
   */
  @NonNull
  public final LinearLayout btnFavorite;

  @NonNull
  public final ImageView ivBackdrop;

  @NonNull
  public final ImageView ivFavoriteIcon;

  @NonNull
  public final ImageView ivPoster;

  /**
   * Required like every other child: a layout without it makes bind throw rather than leave this
   * field null.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final RecyclerView rvSeasons;

  @NonNull
  public final TextView tvCast;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDirector;

  @NonNull
  public final TextView tvFavoriteText;

  @NonNull
  public final TextView tvGenre;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvSeriesName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes the views in the order of the field list, and only bind calls it. Several parameters
   * share a type, such as the nine TextViews, so swapping two would still compile; bind's return
   * must keep the same order.
   */
  private ActivitySeriesDetailBinding(@NonNull FrameLayout rootView, @NonNull Button btnBack,
      @NonNull LinearLayout btnFavorite, @NonNull ImageView ivBackdrop,
      @NonNull ImageView ivFavoriteIcon, @NonNull ImageView ivPoster,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvEpisodes,
      @NonNull RecyclerView rvSeasons, @NonNull TextView tvCast, @NonNull TextView tvDescription,
      @NonNull TextView tvDirector, @NonNull TextView tvFavoriteText, @NonNull TextView tvGenre,
      @NonNull TextView tvMeta, @NonNull TextView tvRating, @NonNull TextView tvSeriesName,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.ivBackdrop = ivBackdrop;
    this.ivFavoriteIcon = ivFavoriteIcon;
    this.ivPoster = ivPoster;
    this.progressBar = progressBar;
    this.rvEpisodes = rvEpisodes;
    this.rvSeasons = rvSeasons;
    this.tvCast = tvCast;
    this.tvDescription = tvDescription;
    this.tvDirector = tvDirector;
    this.tvFavoriteText = tvFavoriteText;
    this.tvGenre = tvGenre;
    this.tvMeta = tvMeta;
    this.tvRating = tvRating;
    this.tvSeriesName = tvSeriesName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached tree that the caller attaches itself, for
    // example through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_series_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesDetailBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    missingId: {
      // Seventeen lookups follow, ordered by field name. The first null breaks out of the block,
      // so later views are not searched and only that one id is reported.
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      LinearLayout btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.ivBackdrop;
      ImageView ivBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivBackdrop == null) {
        break missingId;
      }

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

      id = R.id.progressBar;
      // findChildViewById is generic, so the declared type here chooses the cast. A view with this
      // id but of another class fails with a ClassCastException at this assignment, not with the
      // missing-view message.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvEpisodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = R.id.rvSeasons;
      RecyclerView rvSeasons = ViewBindings.findChildViewById(rootView, id);
      if (rvSeasons == null) {
        break missingId;
      }

      id = R.id.tvCast;
      TextView tvCast = ViewBindings.findChildViewById(rootView, id);
      if (tvCast == null) {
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

      id = R.id.tvSeriesName;
      TextView tvSeriesName = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesName == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Built only after all seventeen children are found. The FrameLayout cast comes last, so a
      // missing child is reported before a wrong root type.
      return new ActivitySeriesDetailBinding((FrameLayout) rootView, btnBack, btnFavorite,
          ivBackdrop, ivFavoriteIcon, ivPoster, progressBar, rvEpisodes, rvSeasons, tvCast,
          tvDescription, tvDirector, tvFavoriteText, tvGenre, tvMeta, tvRating, tvSeriesName,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resolved name. When only the title is absent, the message is the fixed
    // prefix followed by a name ending in id/tvTitle.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
