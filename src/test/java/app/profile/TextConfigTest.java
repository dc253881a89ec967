/*
 * Checks that two fonts sharing the file name Title.ttf but stored in different folders each get
 * their own copy when the text config is upgraded. The second entry's TI_6 path after the upgrade
 * must point to a file that holds the second font's text.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextConfigTest {

    /**
     * Creates the folder if needed, writes content to Title.ttf in it, and returns that file's
     * path.
     */
    private static String font(File dir, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "Title.ttf");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void fontsWithTheSameNameKeepTheirOwnCopies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String first = font(new File(context.getCacheDir(), "first"), "first font");
        String second = font(new File(context.getCacheDir(), "second"), "second font");
        TextConfig config = new TextConfig(context);
        // Both entries point at files named Title.ttf, in the first and second folders.
        config.configJson = "[{\"TI_6\":\"" + first + "\"},{\"TI_6\":\"" + second + "\"}]";

        // Equal old and new versions, 1293 to 1293, are passed, and the copying is still expected
        // to run.
        config.onUpgrade(null, 1293, 1293);

        JsonArray items = JsonParser.parseString(config.configJson).getAsJsonArray();
        String copy = items.get(1).getAsJsonObject().get("TI_6").getAsString();
        // Reading the copy's bytes rather than its name shows which of the two source fonts it
        // came from.
        assertEquals("second font", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
    }
}
