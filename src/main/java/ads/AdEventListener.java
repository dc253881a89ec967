package ads;

/**
 * A screen that shows ads through AdManager.
 */
public interface AdEventListener {
}
