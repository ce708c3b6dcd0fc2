package com.lornetro.cadrex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import core.CategoryRepository;
import icons.PremiumState;
import server.StubServer;
import state.WallpaperState;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * The tests' Application (robolectric.properties): clears what an earlier test's App left in this JVM, has the
 * stub server up, then starts as App does.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Statics outlive each App in this JVM, so whatever an earlier test set is reset before
        // App starts.
        AnalyticsTrackers.instance = null;
        if (ImageLoader.getInstance().isInited()) {
            // Destroyed here so App's start below can set the loader up again.
            ImageLoader.getInstance().destroy();
        }
        PremiumState.setIconsOpen(false);
        WallpaperState.setActive(false);
        forgetFeed();
        try {
            // Before super.onCreate, so anything App fetches on start finds the server up.
            serve(Path.of("stubs/files"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The feed as if it never loaded. */
    static void forgetFeed() {
        try {
            // Looked up by name, so renaming the field makes every test fail here with
            // IllegalStateException.
            java.lang.reflect.Field feed = CategoryRepository.class.getDeclaredField("value");
            feed.setAccessible(true);
            // Null receiver, since the field is static.
            feed.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves {@code files} on the feed's port, in place of the server before; null stops it. The server is kept in
     * the system properties, which Robolectric's sandboxes (one a graphics mode) share.
     */
    static void serve(Path files) throws IOException {
        HttpServer server = (HttpServer) System.getProperties().remove("cadrex.server");
        if (server != null) {
            // No wait for open exchanges, so the port is free for the next start.
            server.stop(0);
        }
        if (files != null) {
            System.getProperties().put("cadrex.server", StubServer.start(8089, files));
        }
    }

    /** Runs the main looper until {@code done} holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of 20 ms on the looper's clock plus 20 ms of real sleep, about 10 s for
        // other threads to answer.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked again so that a condition met in the last round still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
