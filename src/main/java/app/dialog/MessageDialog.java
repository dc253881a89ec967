/*
 * Builds a generic message dialog whose title, message and button labels travel in fragment
 * arguments. The nested Builder gathers the texts and writes them to a Bundle, and createBuilder
 * later reads them back and adds only the non-empty parts. Each button calls every registered
 * listener of its kind in turn and then dismisses, so listeners run before the dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import strings.StringDecoder;

public class MessageDialog extends BaseDialogFragment {
    protected static final String messageKey = StringDecoder.decode("", "");
    protected static final String titleKey = StringDecoder.decode("", "");
    protected static final String positiveKey = StringDecoder.decode("", "");
    protected static final String negativeKey = StringDecoder.decode("", "");
    protected static final String extraKey = StringDecoder.decode("", "");

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        // Passes MessageDialog.class so the builder creates this dialog type, while subclasses can
        // pass their own class to the protected constructor.
        return new MessageDialog.Builder(context, fragmentManager, MessageDialog.class);
    }

    @Override
    protected BaseDialogFragment.DialogBuilder createBuilder(BaseDialogFragment.DialogBuilder builder) {
        CharSequence title = getTitleText();
        // A null or empty title leaves the builder's title unset, and the same rule applies to
        // each later part.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        CharSequence message = getMessageText();
        if (!TextUtils.isEmpty(message)) {
            builder.setSubtitle(message);
        }

        CharSequence positive = getPositiveText();
        if (!TextUtils.isEmpty(positive)) {
            // Positive listeners receive the dismiss mode and this dialog's argument Bundle, so
            // they can read the values it was built with.
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnPositiveClickListener listener : getPositiveClickListeners()) {
                        listener.onPositiveClick(dismissMode, getArguments());
                    }
                    // dismiss runs once after all listeners, on every tap.
                    dismiss();
                }
            });
        }

        CharSequence negative = getNegativeText();
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnNegativeClickListener listener : getNegativeClickListeners()) {
                        // Negative listeners get only the dismiss mode, without the arguments.
                        listener.onNegativeClick(dismissMode);
                    }
                    dismiss();
                }
            });
        }

        return builder;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * These getters expect arguments to be present. A missing key yields null, which createBuilder
     * treats as empty.
     */
    protected CharSequence getTitleText() {
        return getArguments().getCharSequence(titleKey);
    }

    protected CharSequence getMessageText() {
        return getArguments().getCharSequence(messageKey);
    }

    protected CharSequence getNegativeText() {
        return getArguments().getCharSequence(negativeKey);
    }

    protected CharSequence getPositiveText() {
        return getArguments().getCharSequence(positiveKey);
    }

    /**
     * Setters return getSelf so chained calls keep the Builder type. Texts left unset remain null
     * and are still written to the Bundle.
     */
    public static class Builder extends FragmentBuilder<Builder> {
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence extraText;

        protected Builder(Context context, FragmentManager fm, Class<? extends MessageDialog> clazz) {
            super(context, fm, clazz);
        }

        @Override
        protected Bundle createArguments() {
            // All five texts are stored, including null ones, each under its own decoded key.
            Bundle bundle = new Bundle();
            bundle.putCharSequence(StringDecoder.decode("", ""), title);
            bundle.putCharSequence(StringDecoder.decode("", ""), message);
            bundle.putCharSequence(StringDecoder.decode("", ""), positiveText);
            bundle.putCharSequence(StringDecoder.decode("", ""), negativeText);
            bundle.putCharSequence(StringDecoder.decode("", ""), extraText);
            return bundle;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return getSelf();
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return getSelf();
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return getSelf();
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return getSelf();
        }

        @Override
        protected Builder getSelf() {
            return this;
        }
    }
}
