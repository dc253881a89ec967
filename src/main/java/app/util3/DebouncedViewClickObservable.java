package app.util3;

import android.view.View;

import app.util.ClickListenerList;
import app.util.ObservableUtils;

import bf.h_2;
import bf.l_2;

import cf.a_2;

final class DebouncedViewClickObservable extends h_2<View> {

    private final View view;

    DebouncedViewClickObservable(View view) {
        this.view = view;
    }

    @Override protected void z(final l_2<? super View> observer) {
        if (!ObservableUtils.checkMainThread(observer)) {
            return;
        }

        DebouncedClickListener listener = new DebouncedClickListener(view, observer);
        observer.d(listener);
        // The listener goes through a ClickListenerList instead of being set directly on the view.
        ClickListenerList wrapper = new ClickListenerList(view);
        wrapper.addListener(listener);
        view.setOnClickListener(wrapper);
    }

    static final class DebouncedClickListener extends a_2 implements
            View.OnClickListener {

        private final View view;
        private final l_2<? super View> observer;

        DebouncedClickListener(View checked, l_2<? super View> observer) {
            this.view = checked;
            this.observer = observer;
        }

        /**
         * Clears the view's whole listener, including the ClickListenerList wrapper and anything
         * else it holds.
         */
        @Override
        protected void a() {
            view.setOnClickListener(null);
        }

        @Override public void onClick(View v) {
            if (!g()) {
                observer.e(v);
            }
        }
    }
}
