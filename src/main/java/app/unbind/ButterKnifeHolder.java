/*
 * Calling prepare() forces this class to initialize, and its static block reads Unbinder.EMPTY,
 * which loads ButterKnife's Unbinder class.
 */
package app.unbind;

import butterknife.Unbinder;

public final class ButterKnifeHolder {
    static {
        Unbinder unbinder = Unbinder.EMPTY; // 只是访问一下，什么也不做
    }

    public static void prepare() {}
}
