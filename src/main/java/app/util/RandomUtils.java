/*
 * Draws uniform random numbers from one shared java.util.Random. When max < min or min is
 * negative, it logs an error and returns -1. randomLongBetween checks its own bounds and then
 * delegates to randomDouble.
 */
package app.util;

import java.util.Random;

import strings.StringDecoder;

public class RandomUtils {

    private static final String TAG = StringDecoder.decode("","");

    private static final Random random = new Random();

    public static double randomDouble(double min, double max){
        if(max < min){
            AppLog.error(TAG,StringDecoder.decode("",""));
            return -1;
        }
        if(min < 0){
            AppLog.error(TAG,StringDecoder.decode("",""));
            return -1;
        }
        if(min==max){
            return min;
        }
        // Scales nextDouble's [0,1) value into the range starting at min with width max − min.
        return min + (max - min) * random.nextDouble();
    }

    public static long randomLong(){
        return randomLongBetween(0,Long.MAX_VALUE);
    }

    public static long randomLongBetween(long min, long max){
        if(max<min){
            AppLog.error(TAG,StringDecoder.decode("",""));
            return -1;
        }
        if(min<0){
            AppLog.error(TAG,StringDecoder.decode("",""));
            return -1;
        }
        if(min==max){
            return min;
        }
        // The value passes through double, so bounds above 2^53 are rounded before the cast
        // truncates toward zero.
        return (long) randomDouble(min,max);
    }

}
