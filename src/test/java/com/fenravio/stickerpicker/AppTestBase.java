package com.fenravio.stickerpicker;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.fenravio.library.internal.Environment;
import com.fenravio.stub.StickerServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Starts the stand-in sticker server before the app starts, so the app's own start inits the SDK
 * against it.
 */
public abstract class AppTestBase {

    protected static StickerServer server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StickerServer().start();
        System.setProperty(Environment.SERVER_PROPERTY, server.url());
    }

    @Before
    public void forgetEarlierTestsFolders() {
        // FileProvider keeps the folders it shares for the process; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Windows in touch mode, as after a user's touch: lists draw no selector (Robolectric's
        // recording canvas can't save one).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
