package com.valvolix.fubiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvolix.fubiz.sql.MyBddSQLite;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.Supplier;

import stubserver.BlogServer;

/**
 * Starts the stubs/ server once, and resets the app's singletons that Robolectric keeps between
 * tests, so that each test gets a fresh database.
 */
public final class TestApp {

    public static BlogServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = new BlogServer(Paths.get("stubs/data")).start(8089);
        }
        Field helper = MyBddSQLite.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        MyApplication.lang = "fr";
    }

    /** Runs the main looper until the supplier gives a value that is neither null nor false. */
    public static <T> T idleUntil(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }
}
