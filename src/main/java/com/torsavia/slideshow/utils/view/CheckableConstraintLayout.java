/*
 * A ConstraintLayout that holds a checked flag, exposes it to drawables as state_checked and
 * passes setChecked to its direct Checkable children. toggle flips the flag through setChecked.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CheckableConstraintLayout extends ConstraintLayout implements Checkable {

    private boolean checked;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Only direct children are visited; Checkable views nested deeper are not reached.
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) instanceof Checkable) {
                ((Checkable) getChildAt(index)).setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
