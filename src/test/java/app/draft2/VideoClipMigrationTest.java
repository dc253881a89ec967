/*
 * Checks that migrating a clip array from version 1288 to 1293 keeps its single element when that
 * element has no fields at all. The first argument is passed as null.
 */
package app.draft2;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoClipMigrationTest {

    @Test
    public void oldAudioClipWithoutTheFlagIsUpgraded() {
        VideoClipMigration config = new VideoClipMigration(RuntimeEnvironment.getApplication());
        // One clip object with no keys, so no flag field is present.
        config.configJson = "[{}]";

        config.migrateJson(null, 1288, 1293);

        assertEquals(1, JsonParser.parseString(config.configJson).getAsJsonArray().size());
    }
}
