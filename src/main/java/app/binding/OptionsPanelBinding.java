/*
 * Binds the three LinearLayout rows of R.layout.df, found by ids g6, gf and hj, to final fields
 * alongside the ConstraintLayout root. inflate builds the tree and delegates to bind. bind returns
 * the binding only if every row is present, and otherwise throws a NullPointerException ending
 * with the resource name of the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import views.ViewFinder;

public final class OptionsPanelBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout leftRow;

    @NonNull
    public final LinearLayout centerRow;

    @NonNull
    public final LinearLayout rightRow;

    private OptionsPanelBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout leftRow,
            @NonNull LinearLayout centerRow, @NonNull LinearLayout rightRow) {
        this.rootView = rootView;
        this.leftRow = leftRow;
        this.centerRow = centerRow;
        this.rightRow = rightRow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Attaches the root itself when attachToParent is true, so parent must then be non-null.
     */
    @NonNull
    public static OptionsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.df, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OptionsPanelBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it holds the id that was not found.
        int id;
        missingId: {
            id = R.id.g6;
            LinearLayout leftRow = (LinearLayout) ViewFinder.findView(rootView, R.id.g6);
            if (leftRow == null) {
                break missingId;
            }

            id = R.id.gf;
            LinearLayout centerRow = (LinearLayout) ViewFinder.findView(rootView, R.id.gf);
            if (centerRow == null) {
                break missingId;
            }

            id = R.id.hj;
            LinearLayout rightRow = (LinearLayout) ViewFinder.findView(rootView, R.id.hj);
            if (rightRow == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; the cast happens only after all three rows are
            // found.
            return new OptionsPanelBinding((ConstraintLayout) rootView, leftRow, centerRow, rightRow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
