package app.util2;

import android.view.View;

import app.util.MultiClickListener;
import app.util.Preconditions;

final class ThrottledClickObservable extends kh.h_2<View> {

    private final View view;

    ThrottledClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void B(kh.l_2<? super View> observer) {
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        final ThrottledClickListener listener = new ThrottledClickListener(view, observer);
        observer.c(listener);

        final MultiClickListener multiClickListener = new MultiClickListener(view);
        multiClickListener.addListener(listener);
        view.setOnClickListener(multiClickListener);
    }

    static final class ThrottledClickListener extends lh.a_2 implements View.OnClickListener {

        private final View view;
        private final kh.l_2<? super View> observer;

        ThrottledClickListener(View view, kh.l_2<? super View> observer) {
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
