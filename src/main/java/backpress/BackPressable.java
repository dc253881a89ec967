package backpress;

/**
 * A screen part that may consume a back press before its host handles it.
 */
public interface BackPressable {

    /**
     * @return true when the back press was consumed.
     */
    boolean onBackPressed();
}
