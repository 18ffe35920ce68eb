package com.landevan.duihuaedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.paiba.app000005.account.AccountManager;
import com.paiba.app000005.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared test helper: the stand-in server, waiting on the main looper, signing in and out. */
public final class TestSupport {
    private static StubServer server;
    private static Application app;

    private TestSupport() {
    }

    /** Starts a fresh stand-in server once per test (per application) on a free port and points the app at it. */
    public static synchronized StubServer server() {
        // Robolectric gives each test a new Application. A change means a new test, so the old
        // server stops and a fresh one starts.
        if (server == null || app != RuntimeEnvironment.getApplication()) {
            if (server != null) server.stop();
            // Port 0 takes any free port.
            server = StubServer.start(0);
            app = RuntimeEnvironment.getApplication();
            // Points the app at this server through the same property StartScreen sets.
            System.setProperty("app.server.url", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Each round advances the looper 10 ms and sleeps 10 ms so background threads can also
        // progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the test account in through the sign-in stand-in. */
    public static void signIn() {
        server();
        Robolectric.buildActivity(LoginActivity.class).setup();
        await(() -> AccountManager.getInstance().isLogin());
    }

    public static void signOut() {
        // Overwrites the saved account with empty values.
        AccountManager.getInstance().save("", "");
    }
}
