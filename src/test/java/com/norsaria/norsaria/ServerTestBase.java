package com.norsaria.norsaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.norsaria.utilities.AppController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs the app's screens against a freshly seeded backend replacement on 127.0.0.1,
 * which AppController reaches through the server.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected Backend backend;
    private HttpServer broken;
    /** Every request the app queued, and those whose reply the screen has had. */
    private final List<Request<?>> sent = new ArrayList<>(), answered = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("server.url", backend.url());
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                sent.add(request);
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                answered.add(request);
        });
    }

    @After
    public void stopBackend() {
        System.clearProperty("server.url");
        if (broken != null)
            broken.stop(0);
        else
            backend.stop();
        for (Request<?> r : sent) {   // none travels in cleartext, none waits without end
            assertTrue(r.getUrl(), r.getUrl().startsWith("https://"));
            assertTrue(r.getUrl(), r.getTimeoutMs() > 0);
        }
    }

    /** From now on the app's server answers every call with an error page that is not JSON. */
    protected void serverAnswersAnErrorPage() throws IOException {
        int port = backend.port();
        backend.stop();
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
    }

    /** How many replies to calls of that path the app has handled. */
    protected int answered(String path) {
        return (int) answered.stream().filter(r -> r.getUrl().contains(path)).count();
    }

    /** Whether the progress dialog (or the latest dialog) the screen showed is still up. */
    protected static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /** Idles the main looper while a real HTTP round trip runs, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the activity started. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through LoginActivity as a user would; returns the intent of the screen it opened. */
    protected Intent login(String email, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        return next(activity);
    }
}
