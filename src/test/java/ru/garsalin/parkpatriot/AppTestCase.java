/*
 * Base for Robolectric tests. Two @Before steps make sure the stub proxy is up and reset the app's
 * static singletons, and helpers click views by their text, check the tab layout and wait on the
 * main looper. sServer is shared by every test in the JVM, and waitFor alternates looper time with
 * real sleeps so that background threads such as network requests can finish and post back.
 */
package ru.garsalin.parkpatriot;

import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.Socket;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application, so the app's singletons, which keep their first context, are
 * dropped before it. stubs/server.py, the proxy that the test JVM is pointed at, is started once
 * unless it already runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static Process sServer;

    @Before
    public void ensureServer() throws Exception {
        // A server this class started is taken to be alive; one started elsewhere leaves sServer
        // null, so each test probes the port again.
        if (sServer != null)
            return;
        // A successful connection to port 8192 on loopback means something already listens there;
        // the socket closes at once.
        try (Socket socket = new Socket("127.0.0.1", 8192)) {
            return;
        } catch (java.io.IOException notRunning) {
            sServer = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start();
            // The hook kills the started process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream()));
            // Blocks until the script's first output line, which must start with "listening"; a
            // null line means the script exited first.
            String line = out.readLine();
            if (line == null || !line.startsWith("listening"))
                fail("stubs/server.py did not start: " + line);
            // Further output is copied to the console on its own thread, so a full pipe never
            // blocks the server.
            new Thread(() -> out.lines().forEach(System.out::println)).start();
        }
    }

    @Before
    public void dropSingletons() throws Exception {
        // A user touches the screen, so lists select no row of their own.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Each field is set to null so that the next use builds the singleton with this test's new
        // application.
        drop("ru.garsalin.parkpatriot.db.DbHelper", "sInstance");
        drop("ru.garsalin.parkpatriot.schema.Schemas", "mInstance");
        drop("ru.garsalin.parkpatriot.utils.Profile", "sInstance");
        drop("ru.garsalin.parkpatriot.events.EventReader", "sInstance");
        drop("ru.garsalin.parkpatriot.events.EventCalendar", "sInstance");
    }

    private static void drop(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // An open database helper is closed first so that its connection does not outlive the
        // application it belonged to.
        if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper)
            ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
        field.set(null, null);
    }

    /**
     * Clicks the view under root that shows the text, as a user would.
     */
    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            fail("No view shows " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first shown TextView, buttons
        // included, whose whole text matches exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Lays tab indicators out in a tab bar of the window's width as Android's TabWidget does, each
     * inflated into the bar as the screens inflate theirs (Robolectric's TabHost keeps them
     * elsewhere), and checks that every tab gets a part of the bar.
     */
    protected static void assertTabsShareTheBar(android.app.Activity activity, int indicatorLayout, int tabs) {
        TabWidget bar = new TabWidget(activity);
        for (int i = 0; i < tabs; i++)
            bar.addView(activity.getLayoutInflater().inflate(indicatorLayout, bar, false));
        int width = activity.getWindow().getDecorView().getWidth();
        // The width is forced to the window's and the height is left free to fit the content; the
        // bar is then laid out so that child bounds can be checked.
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, width, bar.getMeasuredHeight());
        for (int i = 0; i < tabs; i++) {
            View tab = bar.getChildTabViewAt(i);
            assertTrue("tab " + i, tab.getWidth() > 0 && tab.getLeft() >= 0 && tab.getRight() <= width);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, for at most 20
     * seconds.
     */
    protected static void waitFor(Condition condition) throws InterruptedException {
        // 400 rounds of 50 ms of looper time make up the 20 seconds; the real 50 ms sleep lets
        // other threads run between rounds.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds())
                return;
            Thread.sleep(50);
        }
        fail("Timed out");
    }
}
