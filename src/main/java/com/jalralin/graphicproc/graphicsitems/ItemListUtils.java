/*
 * Static helpers over lists of GridImageItem. They hit-test a touch and update selection flags,
 * gather file paths in list order, and check that items share the source item's enabled shadow
 * style.
 */
package com.jalralin.graphicproc.graphicsitems;

import app.crop2.EffectProperty;

import java.util.ArrayList;
import java.util.List;

public class ItemListUtils {

    /**
     * @param items   - 传入的列表
     * @param touchX  - 触摸点坐标 X
     * @param touchY  - 触摸点坐标 Y
     * @return 选择状态 0位为是否有选中项，1位记录选中项下标
     */
    static int[] findTouchedItems(List<GridImageItem> items,
                                  float touchX, float touchY) {

        // selectInfo[0] becomes 1 if any item contains the touch, otherwise it stays 0.
        // selectInfo[1] is the index of the last such item, so later items win. Example: items 0
        // and 2 both hit gives {1, 2}, and no hit gives {0, 0}.
        int[] selectInfo = new int[2];
        GridImageItem newSelectedItem = null;//记录新被选中的项
        for (int index = 0; index < items.size(); index++) {
            GridImageItem loopItem = items.get(index);
            // 只要触摸点在一个项内即认为选中了此项。
            if (loopItem.containsPoint(touchX, touchY)) {
                selectInfo[0] = 1;
                selectInfo[1] = index;
                loopItem.setSelected(true);
                // An earlier hit is deselected only when it contains the later hit; otherwise both
                // stay selected.
                if (newSelectedItem != null && newSelectedItem.containsItem(loopItem)) {
                    newSelectedItem.setSelected(false);
                }
                newSelectedItem = loopItem;
            } else {
                loopItem.setSelected(false);
            }
        }
        return selectInfo;
    }

    static ArrayList<String> collectItemNames(List<GridImageItem> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            GridImageItem item = items.get(index);
            paths.add(item.getFilePath());
        }
        return paths;
    }

    public static boolean isAllSameKind(List<GridImageItem> gridItems, GridImageItem sourceItem) {
        if (null == gridItems || null == sourceItem) {
            return false;
        }
        // The source item's style is the reference that every other item must match.
        EffectProperty shadowStyle = sourceItem.getShadowStyle();
        for (int index = 0; index < gridItems.size(); index++) {
            GridImageItem gridItem = gridItems.get(index);
            // The enabled check sits inside the loop, so an empty list returns true even when the
            // source's shadow is disabled.
            if (!shadowStyle.isEnabled()) {
                return false;
            } else {
                // The source itself is skipped by identity, and every other item must be equal by
                // equals.
                if (gridItem != sourceItem && !shadowStyle.equals(gridItem.getShadowStyle())) {
                    return false;
                }
            }
        }
        return true;
    }
}
