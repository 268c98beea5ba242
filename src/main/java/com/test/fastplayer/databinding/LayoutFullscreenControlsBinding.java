/*
 * Binds the fullscreen player controls layout: a ConstraintLayout root and fourteen required child
 * views. inflate builds the view tree and passes its root to bind. bind resolves every child by ID
 * in a fixed order and either returns an immutable holder or throws, naming the first ID it could
 * not find. Callers read the views through the public final fields, so a binding never exposes a
 * null view.
 */
package com.test.fastplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.test.fastplayer.R;

/**
 * ViewBinding для fullscreen контролов.
 * <p>
 * Layout: {@code R.layout.layout_fullscreen_controls}
 * Views: bottomInfo, btnAspectRatio, btnBackFullscreen, btnNext, btnPlayPause, btnPrev,
 * centerControls, layoutBrightness, layoutVolume, seekBrightness, seekVolume,
 * topControls, tvFullscreenTitle, tvResolution
 */
public final class LayoutFullscreenControlsBinding implements ViewBinding {
    /**
     * Private and typed as ConstraintLayout. getRoot narrows the ViewBinding return type so
     * callers need no cast.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Each public view field is final and assigned once in the constructor. The null checks in
     * bind are what back the NonNull annotations.
     */
    @NonNull
    public final LinearLayout bottomInfo;
    @NonNull
    public final ImageButton btnAspectRatio;
    @NonNull
    public final ImageButton btnBackFullscreen;
    @NonNull
    public final ImageButton btnNext;
    @NonNull
    public final ImageButton btnPlayPause;
    @NonNull
    public final ImageButton btnPrev;
    @NonNull
    public final LinearLayout centerControls;
    @NonNull
    public final LinearLayout layoutBrightness;
    @NonNull
    public final LinearLayout layoutVolume;
    @NonNull
    public final SeekBar seekBrightness;
    @NonNull
    public final SeekBar seekVolume;
    @NonNull
    public final LinearLayout topControls;
    @NonNull
    public final TextView tvFullscreenTitle;
    @NonNull
    public final TextView tvResolution;

    /**
     * Private, so bind is the only caller, and it passes only views it has already found.
     */
    private LayoutFullscreenControlsBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout bottomInfo, @NonNull ImageButton btnAspectRatio,
            @NonNull ImageButton btnBackFullscreen, @NonNull ImageButton btnNext,
            @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnPrev,
            @NonNull LinearLayout centerControls, @NonNull LinearLayout layoutBrightness,
            @NonNull LinearLayout layoutVolume, @NonNull SeekBar seekBrightness,
            @NonNull SeekBar seekVolume, @NonNull LinearLayout topControls,
            @NonNull TextView tvFullscreenTitle, @NonNull TextView tvResolution) {
        this.rootView = rootView;
        this.bottomInfo = bottomInfo;
        this.btnAspectRatio = btnAspectRatio;
        this.btnBackFullscreen = btnBackFullscreen;
        this.btnNext = btnNext;
        this.btnPlayPause = btnPlayPause;
        this.btnPrev = btnPrev;
        this.centerControls = centerControls;
        this.layoutBrightness = layoutBrightness;
        this.layoutVolume = layoutVolume;
        this.seekBrightness = seekBrightness;
        this.seekVolume = seekVolume;
        this.topControls = topControls;
        this.tvFullscreenTitle = tvFullscreenTitle;
        this.tvResolution = tvResolution;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFullscreenControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached form: with a null parent the root's layout_ attributes get no parent to build
        // params from, and nothing is added to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFullscreenControlsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so the inflater returns the layout root rather than the
        // parent, and bind then receives the view it expects.
        View root = inflater.inflate(R.layout.layout_fullscreen_controls, parent, false);
        // Attaching is done manually after inflation. A null parent combined with attachToParent
        // true throws at this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFullscreenControlsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the ID whose
        // lookup just failed.
        int id;
        // Labeled block: every failed lookup breaks to the error path below. A successful pass
        // cannot fall out of the block because the block ends in a return.
        missingId: {
            // Lookups run in this fixed order, so only the first missing view is reported. For
            // example, a layout lacking both btnNext and tvResolution fails naming btnNext.
            id = R.id.bottomInfo;
            // findChildViewById yields null when no view with this ID is found under rootView. A
            // view with the ID but of another type throws ClassCastException at the cast instead
            // of reaching the null check.
            LinearLayout bottomInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomInfo == null) {
                break missingId;
            }

            id = R.id.btnAspectRatio;
            ImageButton btnAspectRatio = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnAspectRatio == null) {
                break missingId;
            }

            id = R.id.btnBackFullscreen;
            ImageButton btnBackFullscreen = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBackFullscreen == null) {
                break missingId;
            }

            id = R.id.btnNext;
            ImageButton btnNext = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btnPlayPause;
            ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) {
                break missingId;
            }

            id = R.id.btnPrev;
            ImageButton btnPrev = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnPrev == null) {
                break missingId;
            }

            id = R.id.centerControls;
            LinearLayout centerControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (centerControls == null) {
                break missingId;
            }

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

            id = R.id.topControls;
            LinearLayout topControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (topControls == null) {
                break missingId;
            }

            id = R.id.tvFullscreenTitle;
            TextView tvFullscreenTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFullscreenTitle == null) {
                break missingId;
            }

            id = R.id.tvResolution;
            TextView tvResolution = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResolution == null) {
                break missingId;
            }

            // The root cast is checked only here. A root that is not a ConstraintLayout throws
            // ClassCastException even when all fourteen children were found.
            return new LayoutFullscreenControlsBinding((ConstraintLayout) rootView, bottomInfo,
                    btnAspectRatio, btnBackFullscreen, btnNext, btnPlayPause, btnPrev,
                    centerControls, layoutBrightness, layoutVolume, seekBrightness, seekVolume,
                    topControls, tvFullscreenTitle, tvResolution);
        }
        // Turns the numeric ID of the failed lookup into its resource name, in the form
        // package:id/entry, so the message names the missing view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
