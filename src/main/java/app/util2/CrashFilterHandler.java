/*
 * Handles uncaught exceptions by swallowing certain crashes and forwarding the rest to the handler
 * that was the default when the instance was created. A crash is dropped on any thread when
 * isIgnorableThrowable matches. Otherwise debug logging is turned off, and on threads other than
 * the main thread seven match checks run in turn; any hit also drops the crash. Each check pairs
 * an exact throwable class name with a class-name fragment that must occur in some stack frame,
 * and both come from StringDecoder. Dropped crashes never reach the default handler.
 */
package app.util2;

import android.os.DeadSystemException;

import app.util.AppLog;
import app.util.MainThread;

import strings.StringDecoder;

public class CrashFilterHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Captured once at construction. A default handler installed later is not seen here.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * These are compared by equality with Class.getName(), so a subclass of a listed exception
	 * does not match.
	 */
	private static final String frequentExceptionName = StringDecoder.decode("", "");
	private static final String pairedExceptionName = StringDecoder.decode("", "");
	private static final String isolatedExceptionName = StringDecoder.decode("", "");
	private static final String alternateExceptionName = StringDecoder.decode("", "");
	private static final String sharedExceptionName = StringDecoder.decode("", "");
	private static final String groupedExceptionName = StringDecoder.decode("", "");
	private static final String standaloneExceptionName = StringDecoder.decode("", "");

   /**
    * Accepts any of three listed names, then looks for one fragment in the class name of any
    * frame. An empty trace returns false.
    */
   private boolean matchesAlternateTrace(StackTraceElement[] elements, String exceptionName)
   {
      if (alternateExceptionName.equals(exceptionName) || frequentExceptionName.equals(exceptionName) || pairedExceptionName.equals(exceptionName))
         for (StackTraceElement element : elements)
            if (("" + element.getClassName()).contains(StringDecoder.decode("", "")))
               return true;
      return false;
   }

   /**
    * Compares against DeadSystemException and plain RuntimeException by exact name, so a subclass
    * such as IllegalStateException is not covered. Concatenating with "" turns a null class name
    * into the text null instead of throwing.
    */
   private boolean isIgnorableThrowable(Throwable throwable)
   {
      String throwableClass = "" + throwable.getClass().getName();
      if (DeadSystemException.class.getName().equals(throwableClass) || RuntimeException.class.getName().equals(throwableClass))
         for (StackTraceElement element : throwable.getStackTrace())
            if (("" + element.getClassName()).contains(StringDecoder.decode("", "")))
               return true;
      return false;
   }

   private boolean matchesSharedTraceAlt(StackTraceElement[] elements, String exceptionName)
    {
        if (sharedExceptionName.equals(exceptionName))
            for (StackTraceElement element : elements)
                if(("" + element.getClassName()).contains(StringDecoder.decode("", "")))
                    return true;
      return false;
   }

   private boolean matchesIsolatedTrace(StackTraceElement[] elements, String exceptionName)
    {
        if (isolatedExceptionName.equals(exceptionName))
            for (StackTraceElement element : elements)
                if(("" + element.getClassName()).contains(StringDecoder.decode("", "")))
                    return true;
      return false;
   }

   /**
    * The only check with two fragments; a frame matching either one is enough.
    */
   private boolean matchesFrequentTrace(StackTraceElement[] elements, String exceptionName)
   {
      if (frequentExceptionName.equals(exceptionName)) {
            for (StackTraceElement element : elements) {
                String className = ""  + element.getClassName();
                if(className.contains(StringDecoder.decode("", ""))
                    || className.contains(StringDecoder.decode("", "")))
                    return true;
            }
        }
        return false;
   }
    private boolean matchesSharedTrace(StackTraceElement[] elements, String exceptionName)
    {
        if (sharedExceptionName.equals(exceptionName))
            for (StackTraceElement element : elements)
                if(("" + element.getClassName()).contains(StringDecoder.decode("", "")))
                    return true;
        return false;
    }

    private boolean matchesGroupedTrace(StackTraceElement[] elements, String exceptionName)
    {
        if (frequentExceptionName.equals(exceptionName) || pairedExceptionName.equals(exceptionName)
                || groupedExceptionName.equals(exceptionName))
            for (StackTraceElement element : elements)
                if(("" + element.getClassName()).contains(StringDecoder.decode("", "")))
                    return true;
      return false;
   }

   private boolean matchesStandaloneTrace(StackTraceElement[] elements, String exceptionName) {
      if (standaloneExceptionName.equals(exceptionName)) {
         for (StackTraceElement element : elements) {
            if (("" + element.getClassName()).contains(StringDecoder.decode("", ""))) {
               return true;
            }
         }
      }
      return false;
   }
   
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs before anything else, so ignorable crashes leave debug mode unchanged and are
        // dropped even on the main thread.
        if (isIgnorableThrowable(e)) {
         return;
      }

        // Disable debug mode
        AppLog.setDebugMode(false);
        // Only filter crashes off the main thread
        if (!MainThread.isMainThread()) {
            // The trace and name are read once and shared by all seven checks. The checks
            // short-circuit on the first hit, and the fragments are decoded again for every frame
            // they scan.
            StackTraceElement[] stackTrace = e.getStackTrace();
            String exceptionName = "" + e.getClass().getName();
            if (matchesGroupedTrace(stackTrace, exceptionName)
               || matchesAlternateTrace(stackTrace, exceptionName)
               || matchesSharedTrace(stackTrace, exceptionName)
               || matchesSharedTraceAlt(stackTrace, exceptionName)
               || matchesIsolatedTrace(stackTrace, exceptionName)
               || matchesStandaloneTrace(stackTrace, exceptionName)
               || matchesFrequentTrace(stackTrace, exceptionName)) {
            // Returning without forwarding means the default handler, which normally ends the
            // process, is skipped for this crash.
            return;
         }
      }
        // Main-thread crashes and background crashes that match no check end up here.
        defaultHandler.uncaughtException(t, e);
   }
}
