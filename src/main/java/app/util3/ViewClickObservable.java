package app.util3;

import android.view.View;

import app.util.ObservableUtils;

import bf.h_2;
import bf.l_2;

import cf.a_2;

final class ViewClickObservable extends h_2<View> {

    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    /**
     * Subscribing off the main thread returns at once; checkMainThread handles the observer.
     */
    @Override
    protected void z(final l_2<? super View> observer) {
        if (!ObservableUtils.checkMainThread(observer)) {
            return;
        }

        ViewClickListener listener = new ViewClickListener(view, observer);
        observer.d(listener);
        view.setOnClickListener(listener);
    }

    static final class ViewClickListener extends a_2 implements
            View.OnClickListener {

        private final View view;
        private final l_2<? super View> observer;

        ViewClickListener(View checked, l_2<? super View> observer) {
            this.view = checked;
            this.observer = observer;
        }

        /**
         * On disposal the click listener is removed, so the view holds no reference to the
         * observer.
         */
        @Override
        protected void a() {
            view.setOnClickListener(null);
        }

        /**
         * Clicks after disposal are ignored even if the listener is still attached.
         */
        @Override public void onClick(View v) {
            if (!g()) {
                observer.e(v);
            }
        }
    }
}
