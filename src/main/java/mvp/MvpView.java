package mvp;

/**
 * Root of the views that a presenter of type P drives.
 */
public interface MvpView<P> {
}
