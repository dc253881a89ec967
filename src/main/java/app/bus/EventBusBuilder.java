/*
 * Holds the package-visible settings an event bus is built from, with defaults in the field
 * initializers, and resolves the logger and main-thread support from fallbacks when none were set.
 */
package app.bus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusBuilder {
    /**
     * Static, so every builder that keeps the default hands its bus the same cached thread pool.
     */
    private final static ExecutorService defaultExecutor = Executors.newCachedThreadPool();

     boolean logSubscriberExceptions = true;
     boolean logNoSubscriberMessages = true;
     boolean sendSubscriberExceptionEvent = true;
     boolean sendNoSubscriberEvent = true;
     boolean throwSubscriberException;
     boolean eventInheritance = true;
     boolean ignoreGeneratedIndex;
     boolean strictMethodVerification;
      ExecutorService executorService = defaultExecutor;
      List<eh.b_2> subscriberInfoIndexes;
      Logger logger;
      MainThreadSupport mainThreadSupport;

    EventBusBuilder() {
    }

      Logger getLogger() {
        if (logger != null) {
            return logger;
        } else {
            return Logger.Default.get();
        }
    }

      MainThreadSupport getMainThreadSupport() {
        if (mainThreadSupport != null) {
            return mainThreadSupport;
        } else if (dh.a_2.a()) {
            return dh.a_2.b().b;
        } else {
            return null;
        }
    }

}
