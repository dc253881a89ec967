/*
 * Holds values shared across the program as public static fields: string constants, string lists
 * and string arrays filled by StringDecoder.decode, numeric option arrays, a one-day span in
 * milliseconds, and a few mutable fields any class can read or overwrite. Every initializer runs
 * once, in declaration order, when the class is first initialized, so later reads see fixed
 * references. The class declares no methods, so there is no required call order. Any coordination
 * over the mutable fields rests entirely with the code that uses them.
 */
package app.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import strings.StringDecoder;

/**
 * Every member is static. Instances from the implicit default constructor carry no state of their
 * own.
 */
public class MediaConstants
{
    /**
     * Each TEXT_ constant is computed once during static initialization by calling
     * StringDecoder.decode. If any of these calls throws, initialization of this class fails: the
     * first access gets ExceptionInInitializerError and every later access gets
     * NoClassDefFoundError, so one faulty entry makes every field here unreachable.
     */
    public static final String TEXT_b = StringDecoder.decode("", "");
    public static final String TEXT_c = StringDecoder.decode("", "");
    public static final String TEXT_d = StringDecoder.decode("", "");
    public static final String TEXT_e = StringDecoder.decode("", "");
    public static final String TEXT_f = StringDecoder.decode("", "");
    public static final String TEXT_g = StringDecoder.decode("", "");
    public static final String TEXT_h = StringDecoder.decode("", "");
    public static final String TEXT_i = StringDecoder.decode("", "");
    public static final String TEXT_j = StringDecoder.decode("", "");
    public static final String TEXT_k = StringDecoder.decode("", "");
    public static final String TEXT_l = StringDecoder.decode("", "");
    public static final String TEXT_m = StringDecoder.decode("", "");
    public static final String TEXT_n = StringDecoder.decode("", "");
    public static final String TEXT_o = StringDecoder.decode("", "");
    public static final String TEXT_p = StringDecoder.decode("", "");
    public static final String TEXT_q = StringDecoder.decode("", "");
    public static final String TEXT_r = StringDecoder.decode("", "");
    public static final String TEXT_s = StringDecoder.decode("", "");
    public static final String TEXT_t = StringDecoder.decode("", "");
    public static final String TEXT_u = StringDecoder.decode("", "");
    public static final String TEXT_v = StringDecoder.decode("", "");
    public static final String TEXT_w = StringDecoder.decode("", "");
    public static final String TEXT_x = StringDecoder.decode("", "");
    public static final String TEXT_y = StringDecoder.decode("", "");
    public static final String TEXT_z = StringDecoder.decode("", "");
    public static final String TEXT_A = StringDecoder.decode("", "");
    public static final String TEXT_B = StringDecoder.decode("", "");
    public static final String TEXT_C = StringDecoder.decode("", "");
    public static final String TEXT_D = StringDecoder.decode("", "");
    public static final String TEXT_E = StringDecoder.decode("", "");
    public static final String TEXT_F = StringDecoder.decode("", "");
    public static final String TEXT_G = StringDecoder.decode("", "");
    public static final String TEXT_H = StringDecoder.decode("", "");
    public static final String TEXT_I = StringDecoder.decode("", "");
    public static final String TEXT_J = StringDecoder.decode("", "");
    public static final String TEXT_K = StringDecoder.decode("", "");
    public static final String TEXT_L = StringDecoder.decode("", "");
    public static final String TEXT_M = StringDecoder.decode("", "");
    public static final String TEXT_N = StringDecoder.decode("", "");
    public static final String TEXT_O = StringDecoder.decode("", "");
    public static final String TEXT_P = StringDecoder.decode("", "");
    public static final String TEXT_Q = StringDecoder.decode("", "");
    public static final String TEXT_R = StringDecoder.decode("", "");
    public static final String TEXT_S = StringDecoder.decode("", "");
    public static final String TEXT_T = StringDecoder.decode("", "");
    public static final String TEXT_U = StringDecoder.decode("", "");
    public static final String TEXT_V = StringDecoder.decode("", "");
    /**
     * The digit suffix continues the same naming run, and these constants follow the same one-time
     * initialization rule as the ones above. Some letter and digit combinations are skipped in
     * this run, and several of the skipped names appear below on arrays (ARRAY_B0 to ARRAY_E0,
     * ARRAY_H0 to ARRAY_J0), so check the whole class before adding a field with a similar name.
     */
    public static final String TEXT_b0 = StringDecoder.decode("", "");
    public static final String TEXT_c0 = StringDecoder.decode("", "");
    public static final String TEXT_d0 = StringDecoder.decode("", "");
    public static final String TEXT_e0 = StringDecoder.decode("", "");
    public static final String TEXT_f0 = StringDecoder.decode("", "");
    public static final String TEXT_g0 = StringDecoder.decode("", "");
    public static final String TEXT_h0 = StringDecoder.decode("", "");
    public static final String TEXT_i0 = StringDecoder.decode("", "");
    public static final String TEXT_j0 = StringDecoder.decode("", "");
    public static final String TEXT_k0 = StringDecoder.decode("", "");
    public static final String TEXT_l0 = StringDecoder.decode("", "");
    public static final String TEXT_m0 = StringDecoder.decode("", "");
    public static final String TEXT_n0 = StringDecoder.decode("", "");
    public static final String TEXT_o0 = StringDecoder.decode("", "");
    public static final String TEXT_p0 = StringDecoder.decode("", "");
    public static final String TEXT_q0 = StringDecoder.decode("", "");
    public static final String TEXT_r0 = StringDecoder.decode("", "");
    public static final String TEXT_s0 = StringDecoder.decode("", "");
    public static final String TEXT_t0 = StringDecoder.decode("", "");
    public static final String TEXT_u0 = StringDecoder.decode("", "");
    public static final String TEXT_v0 = StringDecoder.decode("", "");
    public static final String TEXT_w0 = StringDecoder.decode("", "");
    public static final String TEXT_x0 = StringDecoder.decode("", "");
    public static final String TEXT_z0 = StringDecoder.decode("", "");
    public static final String TEXT_A0 = StringDecoder.decode("", "");
    public static final String TEXT_K0 = StringDecoder.decode("", "");
    public static final String TEXT_L0 = StringDecoder.decode("", "");
    public static final String TEXT_M0 = StringDecoder.decode("", "");
    public static final String TEXT_N0 = StringDecoder.decode("", "");
    public static final String TEXT_O0 = StringDecoder.decode("", "");
    public static final String TEXT_P0 = StringDecoder.decode("", "");
    public static final String TEXT_Q0 = StringDecoder.decode("", "");
    public static final String TEXT_R0 = StringDecoder.decode("", "");
    public static final String TEXT_S0 = StringDecoder.decode("", "");
    public static final String TEXT_T0 = StringDecoder.decode("", "");
    public static final String TEXT_U0 = StringDecoder.decode("", "");
    public static final String TEXT_V0 = StringDecoder.decode("", "");
    public static final String TEXT_W0 = StringDecoder.decode("", "");
    public static final String TEXT_X0 = StringDecoder.decode("", "");
    public static final String TEXT_Y0 = StringDecoder.decode("", "");
    public static final String TEXT_Z0 = StringDecoder.decode("", "");
    public static final String TEXT_a1 = StringDecoder.decode("", "");
    public static final String TEXT_b1 = StringDecoder.decode("", "");
    public static final String TEXT_c1 = StringDecoder.decode("", "");
    public static final String TEXT_d1 = StringDecoder.decode("", "");
    public static final String TEXT_e1 = StringDecoder.decode("", "");
    public static final String TEXT_f1 = StringDecoder.decode("", "");
    public static final String TEXT_g1 = StringDecoder.decode("", "");
    public static final String TEXT_h1 = StringDecoder.decode("", "");
    public static final String TEXT_i1 = StringDecoder.decode("", "");
    public static final String TEXT_j1 = StringDecoder.decode("", "");
    public static final String TEXT_k1 = StringDecoder.decode("", "");
    public static final String TEXT_l1 = StringDecoder.decode("", "");
    public static final String TEXT_m1 = StringDecoder.decode("", "");
    public static final String TEXT_n1 = StringDecoder.decode("", "");
    public static final String TEXT_o1 = StringDecoder.decode("", "");
    public static final String TEXT_p1 = StringDecoder.decode("", "");
    public static final String TEXT_q1 = StringDecoder.decode("", "");
    public static final String TEXT_r1 = StringDecoder.decode("", "");
    public static final String TEXT_s1 = StringDecoder.decode("", "");
    public static final String TEXT_t1 = StringDecoder.decode("", "");
    public static final String TEXT_u1 = StringDecoder.decode("", "");
    public static final String TEXT_v1 = StringDecoder.decode("", "");
    public static final String TEXT_w1 = StringDecoder.decode("", "");
    public static final String TEXT_x1 = StringDecoder.decode("", "");
    public static final String TEXT_y1 = StringDecoder.decode("", "");
    public static final String TEXT_z1 = StringDecoder.decode("", "");
    public static final String TEXT_A1 = StringDecoder.decode("", "");
    public static final String TEXT_B1 = StringDecoder.decode("", "");
    public static final String TEXT_C1 = StringDecoder.decode("", "");
    public static final String TEXT_D1 = StringDecoder.decode("", "");
    public static final String TEXT_E1 = StringDecoder.decode("", "");
    public static final String TEXT_F1 = StringDecoder.decode("", "");
    public static final String TEXT_G1 = StringDecoder.decode("", "");
    public static final String TEXT_H1 = StringDecoder.decode("", "");
    public static final String TEXT_I1 = StringDecoder.decode("", "");
    public static final String TEXT_J1 = StringDecoder.decode("", "");
    public static final String TEXT_K1 = StringDecoder.decode("", "");
    public static final String TEXT_O1 = StringDecoder.decode("", "");
    public static final String TEXT_P1 = StringDecoder.decode("", "");
    public static final String TEXT_Q1 = StringDecoder.decode("", "");
    /**
     * No initializer, so this stays null until some other code assigns it. Readers have to handle
     * null, and because it is not final, any class can replace it at any time.
     */
    public static String defaultLabel;

    /**
     * Starts at -1, which can never equal a valid zero-based list or array index. Callers can test
     * for it before indexing, because using it directly as an index would throw
     * IndexOutOfBoundsException or ArrayIndexOutOfBoundsException.
     */
    public static int selectedIndex = -1;
    /**
     * Arrays.asList with a single argument returns a fixed-size one-element list backed by an
     * array. Calling set on it works, but add and remove throw UnsupportedOperationException, so
     * code cannot grow this list. The same holds for the two lists that follow.
     */
    public static final List<String> primaryKeys = Arrays.asList(StringDecoder.decode("", ""));
    public static final List<String> secondaryKeys = Arrays.asList(StringDecoder.decode("", ""));
    public static final List<String> extraKeys = Arrays.asList(StringDecoder.decode("", ""));
    /**
     * Collections.singletonList is fully immutable: set, add and remove all throw
     * UnsupportedOperationException. Unlike the Arrays.asList lists above, even its single element
     * cannot be replaced.
     */
    public static final List<String> additionalKeys = Collections.singletonList(StringDecoder.decode("", ""));
    /**
     * Unlike the lists above, this one starts empty and can grow and shrink. The final modifier
     * fixes only the reference, so any class can add, remove or clear entries, and every reader
     * sees those changes.
     */
    public static final List<String> itemNames = new ArrayList<>();

    /**
     * Works out to 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. It is a long, so adding it to
     * System.currentTimeMillis-style values cannot overflow int arithmetic.
     */
    public static final long oneDayMillis = TimeUnit.HOURS.toMillis(24);

    /**
     * Six decoded entries, indexed 0 to 5. The final modifier fixes only the array reference: any
     * code can overwrite individual elements, and that change is seen everywhere this array is
     * read.
     */
    public static final String[] ARRAY_B0 = new String[]
            {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };

    /**
     * Seven decoded entries, indexed 0 to 6. As with the other arrays here, elements stay writable
     * despite final.
     */
    public static final String[] ARRAY_C0 = new String[]
            {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };

    /**
     * Fifty decoded entries, indexed 0 to 49. Each decode call runs during class initialization,
     * so a long array like this adds directly to the cost of first touching the class.
     */
    public static final String[] ARRAY_D0 = new String[]
            {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };

    /**
     * Thirty-one decoded entries, indexed 0 to 30. Elements stay writable despite final.
     */
    public static final String[] ARRAY_E0 = new String[]
            {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };

    /**
     * Five values in descending order, from 1440 down to 480. They are boxed Integer rather than
     * int, so Arrays.asList(resolutions) yields a List<Integer> of five elements. Doing the same
     * on an int[] would give a one-element List<int[]>.
     */
    public static final Integer[] resolutions = new Integer[]{1440, 1080, 720, 640, 480};
    /**
     * Five values in ascending order, from 24 to 60. Because this is a primitive int[], passing it
     * to Arrays.asList gives a single-element list holding the whole array, not five numbers. Code
     * needing a List must box the values or stream them, for example with
     * Arrays.stream(frameRates).boxed().
     */
    public static final int[] frameRates = new int[]{24, 25, 30, 50, 60};
    /**
     * Three boxed values in ascending order, 240, 320 and 480. This is the reverse of the
     * descending order used in resolutions, so code that assumes one sort direction for both will
     * pick the wrong end.
     */
    public static final Integer[] ARRAY_H0 = new Integer[]{240, 320, 480};
    /**
     * Two primitive values, 10 and 15, at indexes 0 and 1.
     */
    public static final int[] ARRAY_I0 = new int[]{10, 15};
    /**
     * Two decoded strings at indexes 0 and 1, built during the same one-time static initialization
     * as the constants above.
     */
    public static final String[] ARRAY_J0 = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    /**
     * Starts true, and any class can flip it because it is public, static and not final.
     */
    public static boolean enabledFlag = true;

    /**
     * Both counters start at 0 and are plain int, so incrementing past 2,147,483,647 wraps to
     * -2,147,483,648 without any error. Any class can reset or change either counter directly.
     */
    public static int firstCount = 0;
    public static int secondCount = 0;
}
