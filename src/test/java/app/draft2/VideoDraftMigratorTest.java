/*
 * Checks that upgrading a VideoDraftMigrator from 1291 to 1293, with no configJson ever set and a
 * null first argument, leaves configJson null.
 */
package app.draft2;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDraftMigratorTest {

    @Test
    public void draftWithoutClipsIsUpgraded() {
        VideoDraftMigrator config = new VideoDraftMigrator(RuntimeEnvironment.getApplication());

        config.upgradeDraft(null, 1291, 1293);

        assertNull(config.configJson);
    }
}
