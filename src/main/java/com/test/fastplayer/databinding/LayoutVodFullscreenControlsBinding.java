/*
 * Binds the VOD fullscreen controls layout: a ConstraintLayout root with eighteen required child
 * views, including a seekProgress bar and position and duration text next to the brightness and
 * volume controls. inflate creates the tree without attaching it through the inflater, optionally
 * adds it to the parent, and then passes the root to bind. bind resolves each child in a fixed
 * order and stops at the first one missing, so either every field is set or an exception names the
 * absent view.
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
 * ViewBinding для fullscreen контролов VOD.
 * <p>
 * Layout: {@code R.layout.layout_vod_fullscreen_controls}
 * Views: btnBackFullscreen, topControls, tvFullscreenTitle, centerControls,
 * btnRewind, btnPlayPause, btnForward, bottomControls, tvPosition, seekProgress,
 * tvDuration, btnSubtitle, btnAudio, btnAspectRatio, layoutBrightness, seekBrightness,
 * layoutVolume, seekVolume
 */
public final class LayoutVodFullscreenControlsBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout so getRoot can return the concrete type. The cast in bind is what
     * enforces it.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * The public view fields are final and non-null. They are set once by the private constructor
     * from views that bind has already checked.
     */
    @NonNull
    public final LinearLayout bottomControls;
    @NonNull
    public final ImageButton btnAspectRatio;
    @NonNull
    public final ImageButton btnAudio;
    @NonNull
    public final ImageButton btnBackFullscreen;
    @NonNull
    public final ImageButton btnForward;
    @NonNull
    public final ImageButton btnPlayPause;
    @NonNull
    public final ImageButton btnRewind;
    @NonNull
    public final ImageButton btnSubtitle;
    @NonNull
    public final LinearLayout centerControls;
    @NonNull
    public final LinearLayout layoutBrightness;
    @NonNull
    public final LinearLayout layoutVolume;
    @NonNull
    public final SeekBar seekBrightness;
    /**
     * Like every other field, this is looked up by ID under the root. A missing seek bar makes
     * bind throw instead of leaving the field empty.
     */
    @NonNull
    public final SeekBar seekProgress;
    @NonNull
    public final SeekBar seekVolume;
    @NonNull
    public final LinearLayout topControls;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvFullscreenTitle;
    @NonNull
    public final TextView tvPosition;

    /**
     * Private, so bind is the only way to obtain an instance. Its nineteen arguments follow the
     * field order, not the order of the layout's views.
     */
    private LayoutVodFullscreenControlsBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout bottomControls, @NonNull ImageButton btnAspectRatio,
            @NonNull ImageButton btnAudio, @NonNull ImageButton btnBackFullscreen,
            @NonNull ImageButton btnForward, @NonNull ImageButton btnPlayPause,
            @NonNull ImageButton btnRewind, @NonNull ImageButton btnSubtitle,
            @NonNull LinearLayout centerControls, @NonNull LinearLayout layoutBrightness,
            @NonNull LinearLayout layoutVolume, @NonNull SeekBar seekBrightness,
            @NonNull SeekBar seekProgress, @NonNull SeekBar seekVolume,
            @NonNull LinearLayout topControls, @NonNull TextView tvDuration,
            @NonNull TextView tvFullscreenTitle, @NonNull TextView tvPosition) {
        this.rootView = rootView;
        this.bottomControls = bottomControls;
        this.btnAspectRatio = btnAspectRatio;
        this.btnAudio = btnAudio;
        this.btnBackFullscreen = btnBackFullscreen;
        this.btnForward = btnForward;
        this.btnPlayPause = btnPlayPause;
        this.btnRewind = btnRewind;
        this.btnSubtitle = btnSubtitle;
        this.centerControls = centerControls;
        this.layoutBrightness = layoutBrightness;
        this.layoutVolume = layoutVolume;
        this.seekBrightness = seekBrightness;
        this.seekProgress = seekProgress;
        this.seekVolume = seekVolume;
        this.topControls = topControls;
        this.tvDuration = tvDuration;
        this.tvFullscreenTitle = tvFullscreenTitle;
        this.tvPosition = tvPosition;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutVodFullscreenControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached form: no parent, so the root's layout_ attributes produce no params, and the
        // caller must add the returned root to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutVodFullscreenControlsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false, so the inflater returns the layout root rather than the parent.
        // This is needed because bind casts its argument to ConstraintLayout.
        View root = inflater.inflate(R.layout.layout_vod_fullscreen_controls, parent, false);
        // Manual attaching after inflation. A null parent with attachToParent true throws at
        // addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutVodFullscreenControlsBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so that it still names the failed ID once a break leaves
        // the block.
        int id;
        // Every null lookup below breaks here to the error path. Only a full pass reaches the
        // return at the end of the block.
        missingId: {
            // Order matters for the message only: with both bottomControls and tvPosition missing,
            // the exception names bottomControls because it is checked first.
            id = R.id.bottomControls;
            // findChildViewById returns null when no view with the ID is found under rootView. A
            // view of the wrong type throws ClassCastException at this cast rather than being
            // reported as missing.
            LinearLayout bottomControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomControls == null) {
                break missingId;
            }

            id = R.id.btnAspectRatio;
            ImageButton btnAspectRatio = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnAspectRatio == null) {
                break missingId;
            }

            id = R.id.btnAudio;
            ImageButton btnAudio = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnAudio == null) {
                break missingId;
            }

            id = R.id.btnBackFullscreen;
            ImageButton btnBackFullscreen = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBackFullscreen == null) {
                break missingId;
            }

            id = R.id.btnForward;
            ImageButton btnForward = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnForward == null) {
                break missingId;
            }

            id = R.id.btnPlayPause;
            ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) {
                break missingId;
            }

            id = R.id.btnRewind;
            ImageButton btnRewind = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnRewind == null) {
                break missingId;
            }

            id = R.id.btnSubtitle;
            ImageButton btnSubtitle = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSubtitle == null) {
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

            // The progress bar is checked after seekBrightness and before seekVolume, following
            // the same sorted order used for the fields.
            id = R.id.seekProgress;
            SeekBar seekProgress = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekProgress == null) {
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

            id = R.id.tvDuration;
            TextView tvDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tvFullscreenTitle;
            TextView tvFullscreenTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFullscreenTitle == null) {
                break missingId;
            }

            id = R.id.tvPosition;
            TextView tvPosition = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPosition == null) {
                break missingId;
            }

            // The root cast happens last, so a non-ConstraintLayout root that does contain all
            // eighteen children still throws ClassCastException here.
            return new LayoutVodFullscreenControlsBinding((ConstraintLayout) rootView, bottomControls,
                    btnAspectRatio, btnAudio, btnBackFullscreen, btnForward, btnPlayPause,
                    btnRewind, btnSubtitle, centerControls, layoutBrightness, layoutVolume,
                    seekBrightness, seekProgress, seekVolume, topControls, tvDuration,
                    tvFullscreenTitle, tvPosition);
        }
        // Converts the ID left from the failed lookup into a package:id/entry name, for example
        // for R.id.btnSubtitle, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means no caller ever sees a binding with an unset
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
