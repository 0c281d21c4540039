package com.quaralia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quaralia.stub.MqttBroker;
import com.quaralia.stub.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in server.
 */
public final class AppTestSupport {

    private static StubServer server;
    private static MqttBroker broker;

    /** Port of the stand-in MQTT broker on 127.0.0.1, where the bid-opening page points the app. */
    public static final int BROKER_PORT = 1883;

    private AppTestSupport() {
    }

    /** The stand-in server, started once for the whole test run on the port of R.string.platform_url. */
    public static synchronized StubServer server() {
        // This runs on every call, not only the first, so each test that reaches the server starts
        // with the click guard on and a fresh bus. A test that never calls server() keeps the
        // statics the previous test left.
        resetLibraryStatics();
        if (server == null) {
            // The port comes from R.string.platform_url so that URLs the app builds from that
            // string reach this server. A platform_url with no explicit port gives -1 here.
            server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.platform_url)).getPort());
        }
        return server;
    }

    /** The stand-in MQTT broker, started once for the whole test run on BROKER_PORT. */
    public static synchronized MqttBroker broker() {
        if (broker == null) {
            broker = MqttBroker.start(BROKER_PORT);
        }
        return broker;
    }

    /**
     * Static state of libraries outlives a test:
     * - ButterKnife turns its click guard back on with a task it posts after each click; a test that ends
     *   right after a click leaves it off, and the next test's clicks would be ignored.
     * - The app's event bus would keep the screens a test leaves open: they would reload (and refresh the
     *   session's token) on the next test's events. Each test gets a bus of its own.
     */
    private static void resetLibraryStatics() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With defaultInstance null, the next EventBus.getDefault() builds a new bus, and
            // subscribers registered on the old one no longer receive events.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If either field is renamed, every server() call fails here instead of tests failing
            // later on leftover state.
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run, with real time passing for the network, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, not looper time, because network replies arrive on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle() runs what is already due without moving the looper clock. The sleep gives
            // network threads time to deliver. A condition that already holds returns before any
            // idle.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        // Delayed tasks (e.g. a screen's timers) run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity as the home screen does. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The next activity started from anywhere in the app, or null. */
    public static Intent nextStarted() {
        // Each call takes one intent off the queue, so skipped intents are gone for later calls.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
