package presenter;

public abstract class BasePresenter<V extends mvpview.MvpView> extends mvp.BasePresenter<V> {

    public BasePresenter(V v) {
        super(v);
    }

}
