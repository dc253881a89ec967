package app.util2;

import android.view.View;

import app.util.Preconditions;

final class ViewClickObservable extends kh.h_2<View> {

    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void B(kh.l_2<? super View> observer) {
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        final ClickListener listener = new ClickListener(view, observer);
        observer.c(listener);
        view.setOnClickListener(listener);
    }

    static final class ClickListener extends lh.a_2 implements View.OnClickListener {

        private final View view;
        private final kh.l_2<? super View> observer;

        ClickListener(View view, kh.l_2<? super View> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void h() {
            view.setOnClickListener(null);
        }

        @Override
        public void onClick(View view) {
            if (!i()) {
                observer.d(view);
            }
        }
    }
}
