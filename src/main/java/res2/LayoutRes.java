/*
 * Holds one layout resource id, assigned once in the static initializer and read-only afterwards.
 */
package res2;

public final class LayoutRes {
    public final static int mainLayoutRes;

    static {
        mainLayoutRes = 2131558452;
    }
}
