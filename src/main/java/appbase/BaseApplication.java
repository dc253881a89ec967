/*
 * Application subclass that adds no state or behaviour of its own.
 */
package appbase;

import android.app.Application;

public class BaseApplication extends Application {
}
