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
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The splash run to its end: the albums fetched and the home screen open. */
    protected static Activity startApp() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the splash to finish", splash::isFinishing);
        return next(game.chen.piece.home.HomeActivity.class);
    }
}
