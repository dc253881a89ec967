/*
 * Supplies, for each index, a label, a span and a list of option strings.
 */
package com.jalralin.instashot.widget;

import java.util.List;

public interface LabelProvider {
    String getLabel(int index);
    int getSpan(int index);
    List<String> getOptions(int i);
}
