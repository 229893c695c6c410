/*
 * Launches the app through its launcher intent with Robolectric and saves pictures of two screens.
 * It draws the splash, waits for the splash to finish and the home grid to show its covers, then
 * draws home. screen lays out and paints an activity's whole window into a bitmap. NATIVE graphics
 * mode makes that drawing produce real pixels, so the saved images show what a device would show.
 */
package game.chen.piece;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app from its launcher intent against the picture-site
 * stand-in, runs it until the home screen shows, and writes a PNG of each screen it reached to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends PieceTestBase {

    @Test
    public void launch() throws IOException {
        // Uses the package manager's launcher intent, so MainActivity starts with the same intent
        // a launcher would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume, so the splash is on screen and its timers are
        // queued.
        Activity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        screen(splash, "1-splash");
        // The splash closes on its own; waitFor polls until it does.
        waitFor("the splash to finish", splash::isFinishing);
        // next returns the activity the finishing splash started.
        Activity home = next(game.chen.piece.home.HomeActivity.class);
        // Waits until the album covers have been drawn into the grid, so the picture does not show
        // empty cells.
        waitFor("the album covers", () -> picturesShown(home.findViewById(R.id.recycler_home)));
        screen(home, "2-home");
    }

    /**
     * Idles the main looper first, so pending layout and drawing are done. The window must already
     * be laid out, because a zero width or height makes createBitmap throw.
     */
    static void screen(Activity activity, String name) throws IOException {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the folder sits under the working directory of the test run. mkdirs
        // returning false for an existing folder is ignored.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless; the quality of 100 does not affect it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
