/*
 * Shows a centred notice card over a full-screen coloured backdrop. Its message is formatted from
 * a string resource with a numeric time argument and one of two lowercased words chosen by a
 * boolean argument, then rendered as HTML. Tapping the root view, pressing the positive button or
 * pressing back each pops this fragment by class.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalralin.instashot.fragment.common.BaseFragment;

import app.ui.DialogWidths;
import app.ui4.FragmentUtils;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class NoticeFragment extends BaseFragment {

    private final String infoKey = StringDecoder.decode("", "");
    private TextView messageView;
    private AppCompatTextView positiveButton;
    private TextView linkView;

    /**
     * Yields 0 both when there are no arguments and when the key is absent.
     */
    private long getTimeArg() {
        if (getArguments() != null) {
            return getArguments().getLong(StringDecoder.decode("", ""), 0);
        }
        return 0;
    }

    /**
     * Defaults differ: with no arguments the result is true, but with arguments lacking the key
     * Bundle.getBoolean returns false.
     */
    private boolean getFlagArg() {
        if (getArguments() != null) {
            return getArguments().getBoolean(StringDecoder.decode("", ""));
        }
        return true;
    }

    private void onCloseClick(View v) {
        FragmentUtils.popFragmentByClass(mActivity, NoticeFragment.class);
    }

    private void onActionClick(View v) {
        FragmentUtils.popFragmentByClass(mActivity, NoticeFragment.class);
    }

    private void bindContent(View view, Bundle savedInstanceState) {
        boolean fl = getFlagArg();
        long tm = getTimeArg();

        positiveButton = view.findViewById(R.id.h2);
        messageView = view.findViewById(R.id.a1o);
        linkView = view.findViewById(R.id.a05);

        String formatffm = messageView.getResources().getString(R.string.t3);
        Object[] params = new Object[2];
        // The time is passed as a long, so the format's first placeholder must accept an integer
        // value.
        params[0] = tm;
        if (fl) {
            params[1] = messageView.getResources().getString(R.string.vd).toLowerCase();
        } else {
            params[1] = messageView.getResources().getString(R.string.on).toLowerCase();
        }
        // The result is parsed as HTML, so markup in the formatted string is rendered rather than
        // shown literally.
        String resume = String.format(formatffm, params);
        messageView.setText(Html.fromHtml(resume));
    }

    private void bindClickListeners(View view) {
        view.setOnClickListener(this::onCloseClick);
        positiveButton.setOnClickListener(this::onActionClick);
    }

    private FrameLayout createContentLayout(LayoutInflater inflater) {
        FrameLayout dialogRoot = new FrameLayout(mContext);
        // The card is as wide as DialogWidths reports for this context and only as tall as its
        // content, centred in the backdrop.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DialogWidths.getDialogWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        dialogRoot.setBackgroundResource(R.color.du);
        // Inflating against dialogRoot without attaching lets the layout resolve, and the explicit
        // params then set the card's size and position.
        dialogRoot.addView(inflater.inflate(getLayoutId(), dialogRoot, false), params);
        return dialogRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindContent(view, savedInstanceState);
        bindClickListeners(view);
    }

    @Override
    public boolean onBackPressed() {
        FragmentUtils.popFragmentByClass(mActivity, NoticeFragment.class);
        // Returning true marks back as handled after the pop.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentLayout(inflater);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.k8;
    }
}
