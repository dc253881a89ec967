/*
 * Floors microsecond timestamps to whole minutes or to 330000-step frame slots; for example,
 * floorToMinute(125500000) is 120000000.
 */
package app.cache;

public class TimeKeys {
    // 返回当前时间戳(us)的floor分钟时间
    public static long floorToMinute(long timestamp)
    {
        long res = timestamp / 60000000L;
        return res * 60000000L;
    }

    // 返回当前时间戳(us)的floor帧时间
    public static long floorToFrame(long timestamp)
    {
        long res = timestamp / 330000L;
        return res * 330000L;
    }
}
