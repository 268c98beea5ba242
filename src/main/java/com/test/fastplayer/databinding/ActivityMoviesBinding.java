/*
 * Gives typed access to the movies screen layout: back button, search field, loading panel, two
 * lists and an empty-state label. inflate turns the layout resource into a view tree, optionally
 * adds it to a parent and passes the root to bind. bind looks up six ids in alphabetical order and
 * either builds the instance or throws, naming the first id not found.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * Binds R.layout.activity_movies: categories, the movie grid, search, loading and empty states.
 */
public final class ActivityMoviesBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class after all lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvMovies;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private, so instances come only from bind with all six views found.
   */
  private ActivityMoviesBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull EditText etSearch, @NonNull LinearLayout loadingLayout,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvMovies,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.etSearch = etSearch;
    this.loadingLayout = loadingLayout;
    this.rvCategories = rvCategories;
    this.rvMovies = rvMovies;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root's layout params to the container that later adds it.
   */
  @NonNull
  public static ActivityMoviesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMoviesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind gets this layout's root; a true attachToParent with a null
    // parent fails on the next step with NullPointerException.
    View root = inflater.inflate(R.layout.activity_movies, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMoviesBinding bind(@NonNull View rootView) {
    // The id being looked up; after a break it names the first view not found.
    int id;
    // Any failed lookup breaks to the throw below; reaching the return means all six views were
    // found.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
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

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvMovies;
      RecyclerView rvMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvMovies == null) {
        break missingId;
      }

      // Example: if rvMovies is found but tvEmpty is not, id still holds R.id.tvEmpty when the
      // throw runs.
      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the two RecyclerViews share a type, so
      // swapping them would compile yet mislabel both.
      return new ActivityMoviesBinding((LinearLayout) rootView, btnBack, etSearch, loadingLayout,
          rvCategories, rvMovies, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
