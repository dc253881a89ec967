// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, JitPack only, not Maven Central):
// an item that tells a multi-type adapter which of its layouts shows it.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
