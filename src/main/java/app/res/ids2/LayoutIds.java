/*
 * Holds one int constant, layoutId, usable as a compile-time constant.
 */
package app.res.ids2;

public final class LayoutIds {
  public static final int layoutId = 2130968823;
}
