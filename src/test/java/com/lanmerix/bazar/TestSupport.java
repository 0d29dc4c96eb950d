package com.lanmerix.bazar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.shopserver.ShopServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the shop stand-in on a free port, the seeded signed-in user, and waiting for
 * Volley's answers, which arrive on the main looper.
 */
public final class TestSupport {
    public static final String USER_ID = "seedUser1";

    private TestSupport() {
    }

    /** Starts a fresh shop stand-in and points the app at it. */
    public static ShopServer startServer() throws IOException {
        ShopServer server = ShopServer.start(0, ShopServer.USER, ShopServer.KEY);
        HomeFragment.URL = "http://localhost:" + server.getPort() + "/";
        HomeFragment.user = ShopServer.USER;
        HomeFragment.key = ShopServer.KEY;
        return server;
    }

    /** Stores the seeded user as a signed-in device has it. */
    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("firebaseUID", USER_ID)
                .putString("firstName", "Karwan")
                .putString("lastName", "Aziz")
                .putString("phoneNumber", "07501234567")
                .commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
