package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's check of its items' media tells its callback the stages in their order. */
@RunWith(RobolectricTestRunner.class)
public class ItemMediaCheckerTest {

    @Test
    public void aStartedCheckIsInProgressNotComplete() {
        List<String> calls = new ArrayList<>();
        ItemMediaChecker.getInstance(RuntimeEnvironment.getApplication()).checkMediaAsync(null,
                new ItemMediaChecker.MediaCheckCallback() {
                    @Override public void onStart() { calls.add("start"); }
                    @Override public void onComplete() { calls.add("complete"); }
                    @Override public void onProgress(boolean inProgress) { calls.add("progress " + inProgress); }
                    @Override public void onResult(boolean result) { calls.add("result " + result); }
                });
        // The result comes later on the main looper; what the callback hears up to here is the start.
        assertEquals(Arrays.asList("start", "progress true"), calls);
    }
}
