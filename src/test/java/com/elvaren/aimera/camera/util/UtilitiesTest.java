/*
 * Robolectric tests for small utilities: a writer that turns text into log entries, a tag-only
 * logger call, a task that reruns on a handler, a per-key counter, and list helpers that pass
 * clicks and scrolls on. Log and looper state come from Robolectric shadows, and heard collects
 * listener output whose order each assertion checks.
 */
package com.elvaren.aimera.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.elvaren.aimera.camera.log.Logger;
import com.fenroto.list.GridClickHelper;
import com.fenroto.list.ScrollListenerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    final Context context = RuntimeEnvironment.getApplication();
    final StringBuilder heard = new StringBuilder();

    @Test
    public void logWriter_logsEachLineAndTheRestOnFlush() {
        PrintWriter out = new PrintWriter(new LogWriter("camera"));
        // tw and o join across print calls into one line, the empty line between one and two
        // yields no entry, and three has no newline so it waits for the flush.
        out.print("one\n\ntw");
        out.print("o\nthree");
        out.flush();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("camera")) {
            heard.append(item.type).append(item.msg).append(' ');
        }
        // Type 2 is the verbose log priority, so every line is logged at that level.
        assertEquals("2one 2two 2three ", heard.toString());
    }

    @Test
    public void logger_logsATagWithNoArguments() {
        Logger.errorWithTag("camera");
        assertEquals(1, ShadowLog.getLogsForTag("camera").size());
    }

    @Test
    public void periodicTask_postsEverySecondUntilStopped() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        PeriodicTask task = new PeriodicTask(new Handler(Looper.getMainLooper()), runs::incrementAndGet);
        long start = System.nanoTime();
        task.start();
        // Sleeps in real time and drains the main looper until two runs happen; more than 1.9 s
        // elapsed shows the first run is delayed and the next comes about a second later.
        while (runs.get() < 2) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(System.nanoTime() - start > 1_900_000_000L);
        task.stop();
        // One wait and drain clears anything already due when stop was called; the count taken
        // after it must not grow over a second wait.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = runs.get();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, runs.get());
    }

    @Test
    public void countingMap_countsEachKey() {
        CountingMap<String> counts = new CountingMap<>();
        counts.increment("a");
        counts.increment("a");
        assertEquals(2, counts.getCount("a"));
        // A key never incremented reads 0.
        assertEquals(0, counts.getCount("b"));
    }

    <L extends AbsListView> L list(L list) {
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        return list;
    }

    @Test
    public void gridClickHelper_passesClicksOnBehindAListsHeaderAndAsTheyAreInAGrid() {
        ListView listView = list(new ListView(context));
        // The header takes list position 0, so list positions run one above adapter positions:
        // clicking 3 reaches the listener as 2, and long-clicking 2 as 1.
        listView.addHeaderView(new View(context));
        GridClickHelper helper = new GridClickHelper(listView);
        helper.setOnItemClickListener((parent, view, position, id) -> heard.append(" click").append(position));
        listView.performItemClick(null, 3, 3);
        // Appending returns the builder, never null, so the lambda returns true, which
        // onItemLongClick passes back.
        helper.setOnItemLongClickListener((parent, view, position, id) -> heard.append(" long").append(position) != null);
        assertTrue(helper.onItemLongClick(listView, null, 2, 2));
        GridView grid = list(new GridView(context));
        new GridClickHelper(grid).setOnItemClickListener((parent, view, position, id) -> heard.append(" grid").append(position));
        // A grid has no header, so position 2 passes through unchanged.
        grid.performItemClick(null, 2, 2);
        assertEquals(" click2 long1 grid2", heard.toString());
    }

    @Test
    public void scrollListenerList_passesScrollsToEachListenerInTurn() {
        ScrollListenerList listeners = new ScrollListenerList();
        for (String name : new String[]{" first", " second"}) {
            listeners.add(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int state) { heard.append(name).append(state); }
                public void onScroll(AbsListView view, int first, int visible, int total) { heard.append(name).append(':').append(total); }
            });
        }
        ListView listView = list(new ListView(context));
        listView.setOnScrollListener(listeners);
        listeners.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // Setting the listener list delivers an onScroll with all three rows to each listener in
        // order, before the fling state, whose value is 2, reaches them in the same order.
        assertEquals(" first:3 second:3 first2 second2", heard.toString());
    }
}
