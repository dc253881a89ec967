/*
 * Holds two int constants, firstId and secondId, which differ by one.
 */
package app.res.ids2;

public final class TextIds {
  public static final int firstId = 2131099704;
  public static final int secondId = 2131099705;
}
