package ads;

/**
 * A screen told when the ad it asked for has closed.
 */
public interface AdDismissListener {
    void onAdDismissed();
}
