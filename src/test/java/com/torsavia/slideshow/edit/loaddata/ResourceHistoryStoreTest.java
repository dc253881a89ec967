/*
 * Checks the recent list of the shared resource history store: repeated adds keep one entry per
 * id, and removing an id drops only that id while the others stay listed.
 */
package com.torsavia.slideshow.edit.loaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHistoryStoreTest {

    @Test
    public void recentlyUsedResourcesListTheNewestFirstOnce() {
        ResourceHistoryStore store = ResourceHistoryStore.getInstance(RuntimeEnvironment.getApplication());
        store.addToRecentList(3);
        store.addToRecentList(7);
        // Adding 3 a second time keeps a single 3. After adds of 3, 7, 3, the expected order is 7
        // then 3.
        store.addToRecentList(3);
        assertEquals(Arrays.asList(7, 3), store.getRecentList());

        store.removeFromRecentList(7);
        assertFalse(store.containsRecent(7));
        assertTrue(store.containsRecent(3));
    }
}
