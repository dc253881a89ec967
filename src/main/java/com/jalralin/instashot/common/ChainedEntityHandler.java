/*
 * Sends work to the first handler in a list that matches an object. matches records that handler,
 * and the next handle call forwards to it and then forgets it. Each handle must therefore follow a
 * successful matches; without one, handle does nothing.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;

import java.util.List;

public class ChainedEntityHandler implements EntityHandler {
    private EntityHandler mCurrent;
    private final List<EntityHandler> mHandlers;

    public ChainedEntityHandler(List<EntityHandler> handlers) {
        mHandlers = handlers;
    }

    @Override
    public boolean matches(Object obj) {
        for (int i = 0, size = mHandlers.size(); i < size; i++) {
            EntityHandler entityHandler = mHandlers.get(i);
            if (!entityHandler.matches(obj)) {
                continue;
            }
            mCurrent = entityHandler;
            return true;
        }
        return false;
    }

    @Override
    public void handle(List<ClipItem> list) {
        if (mCurrent != null) {
            mCurrent.handle(list);
        }
        mCurrent = null;
    }
}
