/*
 * Binds the overlay layout that holds the brightness and volume controls. Its RelativeLayout root
 * also serves as the overlayRoot field. inflate produces the tree and hands it to bind, which
 * looks up four child views by ID. bind throws, naming the first ID it cannot find, or otherwise
 * returns a holder in which rootView and overlayRoot are the same object.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * ViewBinding для оверлея с контролами яркости/громкости.
 * <p>
 * Layout: {@code R.layout.layout_player_overlay}
 * Views: layoutBrightness, seekBrightness, layoutVolume, seekVolume, overlayRoot
 */
public final class LayoutPlayerOverlayBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final LinearLayout layoutBrightness;
    @NonNull
    public final LinearLayout layoutVolume;
    /**
     * The same object as rootView, exposed under this name as a public field in addition to
     * getRoot.
     */
    @NonNull
    public final RelativeLayout overlayRoot;
    @NonNull
    public final SeekBar seekBrightness;
    @NonNull
    public final SeekBar seekVolume;

    /**
     * Private, so only bind builds instances, after every child lookup has succeeded.
     */
    private LayoutPlayerOverlayBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout layoutBrightness, @NonNull LinearLayout layoutVolume,
            @NonNull RelativeLayout overlayRoot, @NonNull SeekBar seekBrightness,
            @NonNull SeekBar seekVolume) {
        this.rootView = rootView;
        this.layoutBrightness = layoutBrightness;
        this.layoutVolume = layoutVolume;
        this.overlayRoot = overlayRoot;
        this.seekBrightness = seekBrightness;
        this.seekVolume = seekVolume;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPlayerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutPlayerOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the inflater returns the layout root itself. addView below does any
        // attaching and then requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_player_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutPlayerOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checked first. If both linear layouts are missing, the exception names
            // layoutBrightness.
            id = R.id.layoutBrightness;
            LinearLayout layoutBrightness = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutBrightness == null) {
                break missingId;
            }

            id = R.id.layoutVolume;
            LinearLayout layoutVolume = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutVolume == null) {
                break missingId;
            }

            // No lookup and no update to id: the root itself is used, so it can never be reported
            // as missing. A root that is not a RelativeLayout throws ClassCastException here,
            // before the seek bars are checked.
            RelativeLayout overlayRoot = (RelativeLayout) rootView;

            id = R.id.seekBrightness;
            SeekBar seekBrightness = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekBrightness == null) {
                break missingId;
            }

            id = R.id.seekVolume;
            SeekBar seekVolume = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekVolume == null) {
                break missingId;
            }

            return new LayoutPlayerOverlayBinding((RelativeLayout) rootView, layoutBrightness,
                    layoutVolume, overlayRoot, seekBrightness, seekVolume);
        }
        // id still holds the ID of the failed lookup, for example R.id.seekVolume when only the
        // volume bar is absent, and it is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
