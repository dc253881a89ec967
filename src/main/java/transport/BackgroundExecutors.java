/*
 * Supplies a single background thread whose task exceptions are logged by SafeExecutor instead of
 * escaping.
 */
package transport;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class BackgroundExecutors {

  static Executor newBackgroundExecutor() {
    return new SafeExecutor(Executors.newSingleThreadExecutor());
  }
}
