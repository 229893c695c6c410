package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import picturesite.PictureSite;

/**
 * Starts the picture-site stand-in for a test class and points the app at it; helpers to let the
 * app's threads and main looper work, and to open the screen the app started.
 */
public abstract class PieceTestBase {

    protected static PictureSite site;

    /** The controller of the screen next() opened last. */
    protected static org.robolectric.android.controller.ActivityController<? extends Activity> shown;

    @BeforeClass
    public static void startSite() throws Exception {
        site = new PictureSite();
        System.setProperty("piece.search.url", site.searchUrl());
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
        System.clearProperty("piece.search.url");
    }

    /** Runs the main looper, 100 ms of its clock at a time, while the worker threads go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(screen, intent).setup();
        return (T) shown.get();
    }

    /** True once no picture of the grid's shown items is still loading. */
    protected static boolean picturesShown(android.view.ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.View loading = grid.getChildAt(i).findViewById(R.id.avi_process);
            if (loading != null && loading.getVisibility() == android.view.View.VISIBLE) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    /** Taps the grid item that shows this label. */
    protected static void tapItem(android.view.ViewGroup grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.View item = grid.getChildAt(i);
            android.widget.TextView name = item.findViewById(R.id.tv_name);
            if (name != null && label.equals(name.getText().toString())) {
                item.findViewById(R.id.iv_show).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The text of a TextView on the screen. */
    protected static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the button with this text on the screen. */
    protected static void clickButton(Activity screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A search address on a local port that nothing listens on, so every fetch fails. */
    protected static String closedSearchUrl() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/search?q=";
        }
    }

    /** The splash run to its end: the albums fetched and the home screen open. */
    protected static Activity startApp() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the splash to finish", splash::isFinishing);
        return next(game.chen.piece.home.HomeActivity.class);
    }
}
