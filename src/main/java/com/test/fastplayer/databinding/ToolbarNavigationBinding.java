/*
 * Binds the navigation toolbar layout: a LinearLayout root with five required child views, two of
 * them ImageButtons and three TextViews. inflate builds the tree, optionally adds it to a parent,
 * and passes the root to bind. bind looks each child up by ID in a fixed order and throws with the
 * first missing ID's resource name, or returns the holder whose public final fields callers use
 * directly.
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
 * ViewBinding для навигационного тулбара.
 * <p>
 * Layout: {@code R.layout.toolbar_navigation}
 * Views: btnBack, btnNavLive, btnNavMovies, btnNavSeries, btnSearch
 */
public final class ToolbarNavigationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageButton btnBack;
    /**
     * Typed as TextView, so the layout may declare any TextView subclass here, Button included.
     * Callers see only TextView methods.
     */
    @NonNull
    public final TextView btnNavLive;
    @NonNull
    public final TextView btnNavMovies;
    @NonNull
    public final TextView btnNavSeries;
    @NonNull
    public final ImageButton btnSearch;

    /**
     * Private, so only bind constructs instances, after it has found every argument.
     */
    private ToolbarNavigationBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
            @NonNull TextView btnNavLive, @NonNull TextView btnNavMovies,
            @NonNull TextView btnNavSeries, @NonNull ImageButton btnSearch) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnNavLive = btnNavLive;
        this.btnNavMovies = btnNavMovies;
        this.btnNavSeries = btnNavSeries;
        this.btnSearch = btnSearch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached form with a null parent: the root gets no parent-derived layout params and is
        // not added anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarNavigationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the returned view is the LinearLayout root that bind casts. A
        // non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.toolbar_navigation, parent, false);
        // Attaching happens here instead, and it requires a non-null parent when attachToParent is
        // true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarNavigationBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so that the error path can read the ID of the lookup
        // that failed.
        int id;
        missingId: {
            // Checked first. A layout missing both btnBack and btnSearch fails naming btnBack.
            id = R.id.btnBack;
            ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnNavLive;
            // The TextView cast accepts subclasses. A view with this ID that is not a TextView
            // throws ClassCastException instead of being reported as missing.
            TextView btnNavLive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnNavLive == null) {
                break missingId;
            }

            id = R.id.btnNavMovies;
            TextView btnNavMovies = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnNavMovies == null) {
                break missingId;
            }

            id = R.id.btnNavSeries;
            TextView btnNavSeries = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnNavSeries == null) {
                break missingId;
            }

            id = R.id.btnSearch;
            ImageButton btnSearch = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            // The root cast comes after all lookups, so a root that is not a LinearLayout throws
            // ClassCastException only once every child has been found.
            return new ToolbarNavigationBinding((LinearLayout) rootView, btnBack, btnNavLive,
                    btnNavMovies, btnNavSeries, btnSearch);
        }
        // Reached only via break. id holds the failed ID, which getResourceName renders as
        // package:id/entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
