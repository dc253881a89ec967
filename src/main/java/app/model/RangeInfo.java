/*
 * Plain record of start and end ints, a long length and a count.
 */
package app.model;

public class RangeInfo {
    public int start;
    public int end;
    public long length;
    public int count;
}
