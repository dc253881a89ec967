/*
 * Plain record pairing a name string with an int count.
 */
package app.model;

public class NamedCount {
    public String name;
    public int count;
}
