package com.fenravio.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.fenravio.library.api.Callback;
import com.fenravio.library.internal.Environment;
import com.fenravio.stub.StickerServer;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in sticker server, points the project at it and inits the SDK as an app does
 * (in a plain Application, not the app's own).
 */
@Config(application = Application.class)
public abstract class SdkTestBase {

    protected StickerServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Windows in touch mode, as after a user's touch: lists draw no selector (Robolectric's
        // recording canvas can't save one).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        server = new StickerServer().start();
        System.setProperty(Environment.SERVER_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        Fenravio.init(new Fenravio.Builder(context, "test-key", "user-1", "secret"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits for the server to receive an analytics event of that name. */
    protected JsonObject event(String name) throws Exception {
        await(() -> events(name).size() > 0);
        return events(name).get(0);
    }

    protected List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : server.events()) {
            if (event.get("event").getAsString().equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits for a callback's answer: the result, or the failure thrown. */
    public static <T> T result(Result<T> callback) throws Exception {
        await(() -> callback.done != null);
        if (callback.error != null) {
            throw callback.error;
        }
        return callback.value;
    }

    public static class Result<T> implements Callback<T> {
        volatile Boolean done;
        T value;
        RuntimeException error;

        @Override
        public void success(T result) {
            value = result;
            done = true;
        }

        @Override
        public void failure(RuntimeException e) {
            error = e;
            done = false;
        }
    }
}
