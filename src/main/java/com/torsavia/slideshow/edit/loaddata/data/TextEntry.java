/*
 * Plain key-value pair with an index.
 */
package com.torsavia.slideshow.edit.loaddata.data;

public class TextEntry {
    public String key;
    public String value;
    public int index;
}
