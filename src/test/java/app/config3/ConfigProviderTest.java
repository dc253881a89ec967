/*
 * Checks that ConfigProvider returns channel, build and region from their matching ConfigSource
 * getters. The stub source answers every getter with its own distinct value, so a getter wired to
 * the wrong source value fails one of the three assertions.
 */
package app.config3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {

    @Test
    public void channelBuildAndRegionComeFromTheirOwnSourceValues() {
        ConfigProvider provider = ConfigProvider.getInstance();
        // Replacing the source on the instance from getInstance means the provider's getters read
        // this stub in the checks below.
        provider.setSource(new ConfigProvider.ConfigSource() {
            @Override public List<String> getTagList() { return Collections.emptyList(); }
            @Override public String getChannel() { return "play"; }
            @Override public String getDeviceIdRaw() { return "device"; }
            @Override public void track(Context context, String event) { }
            @Override public List<String> loadTags(Context context) { return Collections.emptyList(); }
            // The app version "1.0" differs from the build "42", so a build read from the version
            // getter would fail the build check.
            @Override public String getAppVersion() { return "1.0"; }
            @Override public String getRegion() { return "eu"; }
            @Override public String getSessionId(Context context) { return "session"; }
            @Override public boolean isOptedOut() { return false; }
            @Override public String getAndroidId() { return "android"; }
            // Each string here is unique among the stub's answers; only the channel, build and
            // region values are asserted.
            @Override public String getBuild() { return "42"; }
        });

        assertEquals("play", provider.getChannel());
        assertEquals("42", provider.getBuild());
        assertEquals("eu", provider.getRegion());
    }
}
