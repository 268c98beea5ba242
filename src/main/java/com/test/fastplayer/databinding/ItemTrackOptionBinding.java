/*
 * Binds the track-option row, whose inflated root is itself the only view, so no child lookups are
 * needed. Both inflate overloads end in bind, and bind returns a binding whose rootView and
 * tvTrackName are the same TextView.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.test.fastplayer.R;

/**
 * ViewBinding для элемента выбора дорожки.
 * <p>
 * Layout: {@code R.layout.item_track_option}
 * Views: tvTrackName
 */
public final class ItemTrackOptionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;
    @NonNull
    public final TextView tvTrackName;

    /**
     * Private, so instances come only from bind, which passes the same object for both arguments.
     */
    private ItemTrackOptionBinding(@NonNull TextView rootView,
            @NonNull TextView tvTrackName) {
        this.rootView = rootView;
        this.tvTrackName = tvTrackName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTrackOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTrackOptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. A non-null parent only supplies layout
        // params, and the attaching is done below by addView, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_track_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTrackOptionBinding bind(@NonNull View rootView) {
        // This explicit check gives a named exception. The cast below throws ClassCastException if
        // the layout root is not a TextView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView tvTrackName = (TextView) rootView;

        return new ItemTrackOptionBinding((TextView) rootView, tvTrackName);
    }
}
