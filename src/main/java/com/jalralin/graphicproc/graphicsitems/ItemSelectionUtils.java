/*
 * Static helpers over ShapeGraphicItem lists: hit-testing a point while setting lock flags,
 * collecting cache keys, and checking whether every item shares the target's color effect.
 */
package com.jalralin.graphicproc.graphicsitems;

import java.util.ArrayList;
import java.util.List;

import app.crop2.EffectProperty;

import strings.StringDecoder;

public class ItemSelectionUtils {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Locks every item that contains the point and unlocks the rest. The last hit in list order
     * wins, and a previous winner that contains2 the new one is unlocked. Returns {1, index} on a
     * hit and {0, 0} otherwise; hits at 0 and 2 give {1, 2}.
     */
    static int[] hitTestItems(List<ShapeGraphicItem> items, float x, float y) {
        ShapeGraphicItem selected = null;
        boolean found = false;
        int idx = 0;

        for (int i = 0; i < items.size(); ++i) {
            ShapeGraphicItem item = items.get(i);
            if (item.containsPoint(x, y)) {
                item.setLocked(true);
                if (selected != null && selected.contains2(item)) {
                    selected.setLocked(false);
                }
                selected = item;
                found = true;
                idx = i;
            } else {
                item.setLocked(false);
            }
        }

        return new int[]{found ? 1 : 0, idx};
    }

    static ArrayList<String> getItemNames(List<ShapeGraphicItem> items) {
        ArrayList<String> names = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            names.add(items.get(i).getCacheKey());
        }

        return names;
    }

    /**
     * Returns false for null input or a disabled target effect, and true when all other items
     * equal it. The enabled check runs inside the loop, so an empty list returns true.
     */
    public static boolean allShareSameEffect(List<ShapeGraphicItem> items, ShapeGraphicItem target) {
        if (items == null || target == null) return false;

        EffectProperty config = target.getColorParams();

        for (int i = 0; i < items.size(); ++i) {
            ShapeGraphicItem item = items.get(i);
            if (!config.isEnabled()) return false;

            if (item != target && !config.equals(item.getColorParams())) {
                return false;
            }
        }

        return true;
    }
}
