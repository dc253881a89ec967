package app.util;

/**
 * Stack traces as text; see {@link StackTraces}.
 */
public class ExceptionUtils extends StackTraces {

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
