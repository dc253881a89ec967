// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, JitPack only, not Maven Central):
// an item that holds sub items and can be expanded.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
