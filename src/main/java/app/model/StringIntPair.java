/*
 * Plain record of two strings and two ints: text, number, label and level.
 */
package app.model;

public class StringIntPair {
    public String text;
    public int number;
    public String label;
    public int level;
}
