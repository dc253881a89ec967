/*
 * Binds the views of layout R.layout.a7 to typed final fields, found once by id. inflate builds
 * the view tree and hands it to bind, which looks up nine child views in a fixed order. bind
 * either returns a binding holding them plus the root, or throws a NullPointerException ending
 * with the resource name of the first id it could not find. The root view must itself be a
 * ConstraintLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.torsavia.slideshow.photo.edit.brush.CircleBrushSize;
import com.torsavia.slideshow.photo.edit.widget.PhotoEditView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import views.ViewFinder;

public final class BrushPanelBinding {
    /**
     * Top view of the inflated layout, returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up by id eh; the root itself is held separately in rootView.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final CircleBrushSize brushSizeView;

    @NonNull
    public final AppCompatImageView firstIcon;

    @NonNull
    public final AppCompatImageView secondIcon;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final PhotoEditView photoEditView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatImageView thirdIcon;

    private BrushPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
            @NonNull CircleBrushSize brushSizeView, @NonNull AppCompatImageView firstIcon,
            @NonNull AppCompatImageView secondIcon, @NonNull AppCompatTextView titleText,
            @NonNull FragmentContainerView fragmentContainer, @NonNull PhotoEditView photoEditView,
            @NonNull ProgressBar progressBar, @NonNull AppCompatImageView thirdIcon) {
        this.rootView = rootView;
        this.container = container;
        this.brushSizeView = brushSizeView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.titleText = titleText;
        this.fragmentContainer = fragmentContainer;
        this.photoEditView = photoEditView;
        this.progressBar = progressBar;
        this.thirdIcon = thirdIcon;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no parent-derived layout params and is not
     * attached anywhere.
     */
    @NonNull
    public static BrushPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Lets the inflater use parent but never lets it attach the root, then adds the root by hand
     * when attachToParent is true. That path needs a non-null parent, since addView is called on
     * it.
     */
    @NonNull
    public static BrushPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.a7, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup records its id in id before searching, so breaking out of the labeled block
     * leaves id naming the view that was missing.
     */
    @NonNull
    public static BrushPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.eh;
            ConstraintLayout container = (ConstraintLayout) ViewFinder.findView(rootView, R.id.eh);
            if (container == null) {
                break missingId;
            }

            id = R.id.eq;
            CircleBrushSize brushSizeView = (CircleBrushSize) ViewFinder.findView(rootView, R.id.eq);
            if (brushSizeView == null) {
                break missingId;
            }

            id = R.id.jc;
            AppCompatImageView firstIcon = (AppCompatImageView) ViewFinder.findView(rootView, R.id.jc);
            if (firstIcon == null) {
                break missingId;
            }

            id = R.id.jw;
            AppCompatImageView secondIcon = (AppCompatImageView) ViewFinder.findView(rootView, R.id.jw);
            if (secondIcon == null) {
                break missingId;
            }

            id = R.id.n2;
            AppCompatTextView titleText = (AppCompatTextView) ViewFinder.findView(rootView, R.id.n2);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.a2_;
            FragmentContainerView fragmentContainer = (FragmentContainerView) ViewFinder.findView(rootView, R.id.a2_);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.a34;
            PhotoEditView photoEditView = (PhotoEditView) ViewFinder.findView(rootView, R.id.a34);
            if (photoEditView == null) {
                break missingId;
            }

            id = R.id.a4j;
            ProgressBar progressBar = (ProgressBar) ViewFinder.findView(rootView, R.id.a4j);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.aie;
            AppCompatImageView thirdIcon = (AppCompatImageView) ViewFinder.findView(rootView, R.id.aie);
            if (thirdIcon == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after every child is found; a root of any
            // other type throws ClassCastException here.
            return new BrushPanelBinding((ConstraintLayout) rootView, container, brushSizeView, firstIcon, secondIcon, titleText, fragmentContainer, photoEditView, progressBar, thirdIcon);
        }
        // Reached only through a break. The message ends with the full resource name of the
        // missing id; for example, a null photoEditView reports the name for a34.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
