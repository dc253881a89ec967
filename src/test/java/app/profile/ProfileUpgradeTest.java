/*
 * Checks two upgrades to version 1293. An audio clip entry holding only ACI_1 must come out of the
 * upgrade from 1288 with a BCI_9 field set to false. A MediaClipProfile whose configJson was never
 * set must still have a null configJson after upgrading from 1291.
 */
package app.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileUpgradeTest {

    @Test
    public void audioClipWithoutColorIsUpgradedAsUnchanged() {
        VideoConfig config = new VideoConfig(RuntimeEnvironment.getApplication());
        // A single clip object whose only key is ACI_1, with no BCI_9 key.
        config.configJson = "[{\"ACI_1\":\"/music/song.mp3\"}]";

        config.upgradeFrom(null, 1288, 1293);

        // getAsBoolean would throw if BCI_9 were missing, so this line also checks that the field
        // was added.
        assertFalse(JsonParser.parseString(config.configJson).getAsJsonArray()
                .get(0).getAsJsonObject().get("BCI_9").getAsBoolean());
    }

    @Test
    public void draftWithoutMediaClipsIsUpgraded() {
        MediaClipProfile config = new MediaClipProfile(RuntimeEnvironment.getApplication());

        config.upgradeVersion(null, 1291, 1293);

        assertNull(config.configJson);
    }
}
