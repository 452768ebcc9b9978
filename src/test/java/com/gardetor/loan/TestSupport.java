/*
 * Keeps one LoanServer for the whole run, created lazily from the seed file on the app's
 * configured port, and provides a wait that pumps the main looper so network replies are
 * delivered.
 */
package com.gardetor.loan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardetor.loan.server.LoanServer;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test helper: the one loan server of the test run, and waiting for Volley replies.
 */
public class TestSupport {

    private static LoanServer server;

    public static synchronized LoanServer server() throws Exception {
        if (server == null) {
            server = new LoanServer(new File("stubs/server/seed.json"), Integer.parseInt(AppConfig.PORT));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time bounds the wait, because idle() runs only work already due and never moves the
        // looper's clock. Each round runs the due work, checks the condition, then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
