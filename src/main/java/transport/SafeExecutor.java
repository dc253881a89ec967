/*
 * Executor wrapper that wraps each command so that exceptions thrown while it runs are logged
 * rather than passed on to the delegate's thread.
 */
package transport;

import android.util.Log;

import java.util.concurrent.Executor;

class SafeExecutor implements Executor {
  private final Executor delegate;

  SafeExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable command) {
    delegate.execute(new LoggingRunnable(command));
  }

  static class LoggingRunnable implements Runnable {
    private final Runnable delegate;

    LoggingRunnable(Runnable delegate) {
      this.delegate = delegate;
    }

    @Override
    public void run() {
      try {
        delegate.run();
      } catch (Exception ex) {
        Log.e("Executor", "Background execution failure.", ex);
      }
    }
  }
}
