/*
 * Checks the foreground and background lines that the application's tracker logs as activities
 * start and stop. trackerLines pulls those lines out of the Robolectric log. The test starts two
 * activities, stops both and then restarts the first, and it expects exactly four lines in this
 * order.
 */
package com.elvaren.aimera.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AimeraApplicationTest {

    /**
     * Removes the caller prefix from each logged message and keeps only the tracker's foreground
     * and background lines, in the order they were logged.
     */
    private static List<String> trackerLines() {
        List<String> lines = new ArrayList<>();
        // Logger tags each line with a caller's file name and puts "[ (file:line)#method ] " first.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Skips past the "] " separator. For "[ (A.java:10)#m ] to background", indexOf gives
            // the position of "] ", and adding 2 leaves "to background".
            String text = item.msg.substring(item.msg.indexOf("] ") + 2);
            // The "[ (" check limits the list to logger-formatted lines, and the "ground" suffix
            // limits it to foreground and background messages.
            if (item.msg.startsWith("[ (") && text.endsWith("ground")) {
                lines.add(text);
            }
        }
        return lines;
    }

    @Test
    public void trackerReportsForegroundAndBackgroundAsActivitiesStartAndStop() {
        // Confirms the test application is AimeraApplication, so its tracker receives these
        // lifecycle callbacks.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AimeraApplication);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        second.stop();
        first.start();

        // The first start logs "return foreground" and the second start logs "foreground". The
        // background line appears only after both activities have stopped, and the restart logs
        // "return foreground" again.
        List<String> expected = new ArrayList<>();
        expected.add("return foreground");
        expected.add("foreground");
        expected.add("to background");
        expected.add("return foreground");
        assertEquals(expected, trackerLines());
    }
}
