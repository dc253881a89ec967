package mvp;

/**
 * View driven by a video presenter of type P.
 */
public interface PresenterView<P> extends MvpView<P> {
}
