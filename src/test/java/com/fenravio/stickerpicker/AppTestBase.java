package com.fenravio.stickerpicker;

import android.content.Context;

import com.fenravio.library.internal.Environment;
import com.fenravio.stub.StickerServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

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

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
