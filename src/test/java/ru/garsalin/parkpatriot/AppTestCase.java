package ru.garsalin.parkpatriot;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application, so the app's singletons, which keep their first context, are
 * dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void dropSingletons() throws Exception {
        drop("ru.garsalin.parkpatriot.db.DbHelper", "sInstance");
        drop("ru.garsalin.parkpatriot.schema.Schemas", "mInstance");
        drop("ru.garsalin.parkpatriot.utils.Profile", "sInstance");
        drop("ru.garsalin.parkpatriot.events.EventReader", "sInstance");
        drop("ru.garsalin.parkpatriot.events.EventCalendar", "sInstance");
    }

    private static void drop(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    protected static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
                return;
            Thread.sleep(50);
        }
        fail("Timed out");
    }
}
