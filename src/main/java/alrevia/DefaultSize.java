/*
 * Holds one shared constant Size of 250 by 250.
 */
package alrevia;

import android.util.Size;

public class DefaultSize {
    public static final Size DEFAULT_SIZE = new Size(250, 250);
}
