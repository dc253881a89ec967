/*
 * Implements the clock with the real system time, through one lazily created shared instance that
 * getInstance returns.
 */
package app.clock;

// System clock which retrieves the actual time
// Singleton
public class SystemClock2 implements Clock{
    private static SystemClock2 instance;

    private SystemClock2(){}

    public static SystemClock2 getInstance(){
        if (instance == null)
            instance = new SystemClock2();

        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
