/*
 * Binds the views of R.layout.dc to typed final fields: five CheckableImageView toggles, a
 * SeekBar, two LinearLayout rows and eight ColorCircle views. inflate creates the view tree and
 * passes it to bind, which looks up each view by id in a fixed order. bind builds the binding only
 * when every view is found, and otherwise throws a NullPointerException ending with the missing
 * view's resource name. contentLayout is not looked up: it is the root view itself, so
 * contentLayout and getRoot() return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torsavia.slideshow.photo.edit.widget.ColorCircle;
import com.torsavia.slideshow.utils.view.CheckableImageView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import views.ViewFinder;

public final class ColorPanelBinding {
    /**
     * The inflated root, which is the same object as contentLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckableImageView firstToggle;

    /**
     * The root view cast to ConstraintLayout, not a child found by id.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final LinearLayout toolsRow;

    @NonNull
    public final CheckableImageView secondToggle;

    /**
     * One of eight ColorCircle views, colorCircle1 to colorCircle8, bound to ids jf through jm in
     * that order.
     */
    @NonNull
    public final ColorCircle colorCircle1;

    @NonNull
    public final ColorCircle colorCircle2;

    @NonNull
    public final ColorCircle colorCircle3;

    @NonNull
    public final ColorCircle colorCircle4;

    @NonNull
    public final ColorCircle colorCircle5;

    @NonNull
    public final ColorCircle colorCircle6;

    @NonNull
    public final ColorCircle colorCircle7;

    @NonNull
    public final ColorCircle colorCircle8;

    @NonNull
    public final CheckableImageView thirdToggle;

    @NonNull
    public final CheckableImageView fourthToggle;

    @NonNull
    public final CheckableImageView fifthToggle;

    @NonNull
    public final LinearLayout bottomRow;

    private ColorPanelBinding(@NonNull ConstraintLayout rootView, @NonNull CheckableImageView firstToggle,
            @NonNull ConstraintLayout contentLayout, @NonNull SeekBar seekBar, @NonNull LinearLayout toolsRow,
            @NonNull CheckableImageView secondToggle, @NonNull ColorCircle colorCircle1, @NonNull ColorCircle colorCircle2,
            @NonNull ColorCircle colorCircle3, @NonNull ColorCircle colorCircle4, @NonNull ColorCircle colorCircle5,
            @NonNull ColorCircle colorCircle6, @NonNull ColorCircle colorCircle7, @NonNull ColorCircle colorCircle8,
            @NonNull CheckableImageView thirdToggle, @NonNull CheckableImageView fourthToggle,
            @NonNull CheckableImageView fifthToggle, @NonNull LinearLayout bottomRow) {
        this.rootView = rootView;
        this.firstToggle = firstToggle;
        this.contentLayout = contentLayout;
        this.seekBar = seekBar;
        this.toolsRow = toolsRow;
        this.secondToggle = secondToggle;
        this.colorCircle1 = colorCircle1;
        this.colorCircle2 = colorCircle2;
        this.colorCircle3 = colorCircle3;
        this.colorCircle4 = colorCircle4;
        this.colorCircle5 = colorCircle5;
        this.colorCircle6 = colorCircle6;
        this.colorCircle7 = colorCircle7;
        this.colorCircle8 = colorCircle8;
        this.thirdToggle = thirdToggle;
        this.fourthToggle = fourthToggle;
        this.fifthToggle = fifthToggle;
        this.bottomRow = bottomRow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lets the inflater use parent but never lets it attach the root, then attaches by hand when
     * attachToParent is true, which needs a non-null parent.
     */
    @NonNull
    public static ColorPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up sixteen child views in a fixed order and assigns id before each search, so a break
     * leaves id naming the missing view.
     */
    @NonNull
    public static ColorPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.d8;
            CheckableImageView firstToggle = (CheckableImageView) ViewFinder.findView(rootView, R.id.d8);
            if (firstToggle == null) {
                break missingId;
            }

            // Cast right after the first lookup, so a root that is not a ConstraintLayout fails
            // here with ClassCastException rather than with a missing-id error.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = R.id.eq;
            SeekBar seekBar = (SeekBar) ViewFinder.findView(rootView, R.id.eq);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.er;
            LinearLayout toolsRow = (LinearLayout) ViewFinder.findView(rootView, R.id.er);
            if (toolsRow == null) {
                break missingId;
            }

            id = R.id.iy;
            CheckableImageView secondToggle = (CheckableImageView) ViewFinder.findView(rootView, R.id.iy);
            if (secondToggle == null) {
                break missingId;
            }

            // The eight circles are looked up one after another; the first absent one ends the
            // search and is the one reported.
            id = R.id.jf;
            ColorCircle colorCircle1 = (ColorCircle) ViewFinder.findView(rootView, R.id.jf);
            if (colorCircle1 == null) {
                break missingId;
            }

            id = R.id.jg;
            ColorCircle colorCircle2 = (ColorCircle) ViewFinder.findView(rootView, R.id.jg);
            if (colorCircle2 == null) {
                break missingId;
            }

            id = R.id.jh;
            ColorCircle colorCircle3 = (ColorCircle) ViewFinder.findView(rootView, R.id.jh);
            if (colorCircle3 == null) {
                break missingId;
            }

            id = R.id.ji;
            ColorCircle colorCircle4 = (ColorCircle) ViewFinder.findView(rootView, R.id.ji);
            if (colorCircle4 == null) {
                break missingId;
            }

            id = R.id.jj;
            ColorCircle colorCircle5 = (ColorCircle) ViewFinder.findView(rootView, R.id.jj);
            if (colorCircle5 == null) {
                break missingId;
            }

            id = R.id.jk;
            ColorCircle colorCircle6 = (ColorCircle) ViewFinder.findView(rootView, R.id.jk);
            if (colorCircle6 == null) {
                break missingId;
            }

            id = R.id.jl;
            ColorCircle colorCircle7 = (ColorCircle) ViewFinder.findView(rootView, R.id.jl);
            if (colorCircle7 == null) {
                break missingId;
            }

            id = R.id.jm;
            ColorCircle colorCircle8 = (ColorCircle) ViewFinder.findView(rootView, R.id.jm);
            if (colorCircle8 == null) {
                break missingId;
            }

            id = R.id.a08;
            CheckableImageView thirdToggle = (CheckableImageView) ViewFinder.findView(rootView, R.id.a08);
            if (thirdToggle == null) {
                break missingId;
            }

            id = R.id.a1u;
            CheckableImageView fourthToggle = (CheckableImageView) ViewFinder.findView(rootView, R.id.a1u);
            if (fourthToggle == null) {
                break missingId;
            }

            id = R.id.a5v;
            CheckableImageView fifthToggle = (CheckableImageView) ViewFinder.findView(rootView, R.id.a5v);
            if (fifthToggle == null) {
                break missingId;
            }

            id = R.id.a_p;
            LinearLayout bottomRow = (LinearLayout) ViewFinder.findView(rootView, R.id.a_p);
            if (bottomRow == null) {
                break missingId;
            }

            // The same root view is passed both as rootView and as contentLayout.
            return new ColorPanelBinding((ConstraintLayout) rootView, firstToggle, contentLayout, seekBar, toolsRow, secondToggle, colorCircle1, colorCircle2, colorCircle3, colorCircle4, colorCircle5, colorCircle6, colorCircle7, colorCircle8, thirdToggle, fourthToggle, fifthToggle, bottomRow);
        }
        // Reached only through a break. The message ends with the resource name for id; for
        // example, a missing colorCircle5 reports the name for jj.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
