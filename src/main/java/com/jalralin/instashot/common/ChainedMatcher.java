/*
 * Combines several TrackItemFilter instances: matches tries them in list order and remembers the
 * first that accepts the item. The following collectItems call goes to that remembered matcher and
 * then forgets it, so the two calls are meant to be used as a pair.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;

public class ChainedMatcher implements TrackItemFilter {

    private TrackItemFilter currentMatch;
    private final List<TrackItemFilter> matchers;

    public ChainedMatcher(List<TrackItemFilter> matchers) {
        this.matchers = matchers;
    }

    @Override
    public boolean matches(Object item) {
        int count = matchers.size();

        for (int i = 0; i < count; ++i) {
            TrackItemFilter matcher = matchers.get(i);
            // First match wins; later matchers are not asked, and a false result leaves any
            // earlier remembered matcher as it was.
            if (matcher.matches(item)) {
                currentMatch = matcher;
                return true;
            }
        }
        return false;
    }

    @Override
    public void collectItems(List<TimelineItem> items) {
        if (currentMatch != null) {
            currentMatch.collectItems(items);
        }
        // Cleared even when nothing was remembered, so a second collectItems without a new match
        // collects nothing.
        currentMatch = null;
    }
}
