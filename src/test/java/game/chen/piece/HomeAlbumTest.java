/*
 * Drives the app under Robolectric from the splash into the home grid, the album grid, the photo
 * picker and the game overlays, checking what each screen shows and which screen each tap starts.
 * Every test begins with startApp() from PieceTestBase, which returns the home screen, then moves
 * on with tapItem() and next(); next() builds the activity that was started most recently and
 * keeps its controller in shown. Pictures load on worker threads, so drawable checks first wait
 * through waitFor() and picturesShown() until no cell shows its loading view. Games are stored
 * with saveGame() before the album screen that must show them is opened.
 */
package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;

import game.chen.piece.album.AlbumActivity;
import game.chen.piece.album.PauseToGameActivity;
import game.chen.piece.album.PictureBigActivity;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.Game;
import game.chen.piece.game.OverGameActivity;
import game.chen.piece.home.HomeActivity;
import game.chen.piece.network.ImageDownloader;
import game.chen.piece.setting.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAlbumTest extends PieceTestBase {

    /**
     * Album names from the app's resource array. Each home or album label checked here is the part
     * of a name before its first "-", so a name "X-Y" shows as "X".
     */
    private final String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Albums);

    /**
     * Home lists the fixed entries your picture and setting at positions 0 and 1, and the stored
     * albums from position 2 on, so child 2 is the first album. Its cover must be in the
     * ImageDownloader cache under the album's first url and must also be drawn in the cell.
     */
    @Test
    public void homeShowsTheFixedEntriesThenEveryAlbumWithItsCoverAndOpensThem() {
        Activity home = startApp();
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        // Covers load off the main thread, so a drawable read before every loading view is gone
        // could come from a cell still in progress.
        waitFor("the covers", () -> picturesShown(grid));

        assertEquals(Constant.YOUR_PICTURE, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText());
        assertEquals(Constant.SETTING, ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_show)).getDrawable());
        Album first = Album.findAll(Album.class).get(0);
        View cover = grid.getChildAt(2);
        assertEquals(first.getName().split("-")[0], ((TextView) cover.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(new ImageDownloader(home).getBitmapCache(first.getList().get(0)));
        assertNotNull(((ImageView) cover.findViewById(R.id.iv_show)).getDrawable());

        // next() takes the setting screen's start off the queue, so the following next() checks
        // the start made by the album tap.
        tapItem(grid, Constant.SETTING);
        next(SettingActivity.class);
        tapItem(grid, first.getName().split("-")[0]);
        AlbumActivity album = next(AlbumActivity.class);
        assertEquals(first.getName().split("-")[0], ((TextView) album.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Native graphics mode is needed so that the PNGs written below are real images that can be
     * decoded and measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoJoinsTheChosenAlbumOnceAndOpensTheSetup() throws IOException {
        // Two solid pictures in the shared pictures folder, one 300 by 200 and one 200 by 300,
        // give the picker items at positions 0 and 1.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picture(new File(pictures, "a.png"), 300, 200, Color.RED);
        picture(new File(pictures, "b.png"), 200, 300, Color.BLUE);
        HomeActivity home = (HomeActivity) startApp();
        // The home controller is kept here because the next() call below replaces shown with the
        // big-picture screen's controller.
        org.robolectric.android.controller.ActivityController<? extends Activity> homeScreen = shown;

        String first = pick(home, 0);
        // The path handed back for the first pick must carry the local-photo marker and must
        // decode at exactly the screen width.
        assertTrue(first.contains(Constant.LOCAL_PHOTO_FILTER_STRING));
        assertEquals(MyApplication.getScreenWidth(), android.graphics.BitmapFactory.decodeFile(first).getWidth());
        // A pick opens the big-picture screen with the picked path as its url extra.
        assertEquals(first, next(PictureBigActivity.class).getIntent().getStringExtra("url"));
        // Home is checked after a pause, a resume and a looper idle. The local album is then
        // expected at position 2, ahead of the fetched albums.
        homeScreen.pause().resume();
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constant.ALBUM_PICTURE, ((TextView) grid.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        String second = pick(home, 1);
        next(PictureBigActivity.class);
        // A second, different picture joins the same local album, which then holds two urls.
        assertEquals(2, Album.where("name = ?", Constant.ALBUM_PICTURE).findFirst(Album.class).getList().size());

        // Clearing earlier toasts means the toast read below can only come from this repeated
        // pick.
        ShadowToast.reset();
        // Picking the first picture again returns the same path. It raises a toast that the
        // picture was already chosen, and it adds nothing.
        assertEquals(first, pick(home, 0));
        assertEquals("该图片已经被选择", ShadowToast.getTextOfLatestToast());
        // the picker was the last screen started: no setup this time
        assertEquals(ImageGridActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The count stays at two. The check below confirms that those two entries came from two
        // different paths.
        assertEquals(2, Album.where("name = ?", Constant.ALBUM_PICTURE).findFirst(Album.class).getList().size());
        assertTrue(!second.equals(first));
    }

    /**
     * A paused game is stored for the album's first picture. Tapping cell 0 then opens the resume
     * screen, while cell 1 has no game and opens the big picture.
     */
    @Test
    public void albumShowsItsPicturesInTwoColumnsAndOpensSetupOrTheResumeScreen() {
        Activity home = startApp();
        Album album = Album.where("name = ?", names[0]).findFirst(Album.class);
        saveGame(album, 0, Constant.STATUS_PAUSE);
        AlbumActivity screen = openAlbum(home, names[0]);

        assertEquals(names[0].split("-")[0], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.recycler_album);
        // The grid has two columns and one adapter item for each stored url.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(album.getList().size(), grid.getAdapter().getItemCount());
        waitFor("the pictures", () -> picturesShown(grid));

        grid.getChildAt(1).findViewById(R.id.iv_show).performClick();
        assertEquals(album.getList().get(1), next(PictureBigActivity.class).getIntent().getStringExtra("url"));
        grid.getChildAt(0).findViewById(R.id.iv_show).performClick();
        assertEquals(album.getList().get(0), next(PauseToGameActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void overlaysFollowEachGameAndTheBroadcastRefreshesThem() {
        Activity home = startApp();
        Album album = Album.where("name = ?", names[0]).findFirst(Album.class);
        saveGame(album, 0, Constant.STATUS_PAUSE);
        saveGame(album, 1, Constant.STATUS_OK);
        AlbumActivity screen = openAlbum(home, names[0]);
        RecyclerView grid = screen.findViewById(R.id.recycler_album);
        waitFor("the pictures", () -> picturesShown(grid));

        assertStatus(grid, 0, R.drawable.pause);
        assertStatus(grid, 1, R.drawable.finish);
        assertStatus(grid, 2, 0);

        // ending the paused game sends the broadcast that the open album screen listens to
        OverGameActivity over = Robolectric.buildActivity(OverGameActivity.class,
                new Intent().putExtra("url", album.getList().get(0))).setup().get();
        // Ending the paused game clears only picture 0's overlay. Picture 1 keeps its finish mark,
        // so the refresh does not reset every cell.
        clickButton(over, "结束游戏");
        // Idling delivers the broadcast to the open album screen before the overlays are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertStatus(grid, 0, 0);
        assertStatus(grid, 1, R.drawable.finish);
    }

    @Test
    public void eachPictureReachesTheCellOfItsOwnRowWhileTheListScrollsAndChanges() throws InterruptedException {
        Activity home = startApp();
        String first = Album.where("name = ?", names[1]).findFirst(Album.class).getList().get(0);
        List<String> fresh = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Each new url keeps the first picture's folder, giving .../0.png?fresh through
            // .../19.png?fresh.
            fresh.add(first.substring(0, first.lastIndexOf('/') + 1) + i + ".png?fresh");
        }
        Album album = new Album();
        album.setList(fresh);
        // Only the list is set on this Album, so the matching record gets the 20 new urls.
        album.updateAll("name = ?", names[1]);
        // the downloads wait until the grid has scrolled on and its cells show other rows
        CountDownLatch hold = new CountDownLatch(1);
        // Five tasks that wait on the latch are queued on the app executor ahead of anything the
        // album screen submits.
        for (int i = 0; i < 5; i++) {
            MyApplication.mExecutor.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        AlbumActivity screen = openAlbum(home, names[1]);
        RecyclerView grid = screen.findViewById(R.id.recycler_album);
        // The cells laid out at first are the rows whose downloads get requested, so the wait
        // below checks just those first urls.
        int requested = grid.getChildCount();
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of 60 pixels, 1200 pixels in all, move the grid on so that its
            // recycled cells are bound to later rows.
            grid.scrollBy(0, 60);
        }
        // Releasing the latch lets the held tasks end and the queued downloads run for cells that
        // have since been rebound.
        hold.countDown();
        ImageDownloader cache = new ImageDownloader(screen);
        waitFor("the downloads", () -> fresh.subList(0, requested).stream().allMatch(url -> cache.getBitmapCache(url) != null));
        assertOwnPictures(grid, fresh, cache);

        // a scroll that stops after a change the grid has not laid out yet
        grid.smoothScrollBy(0, -60);
        grid.getAdapter().notifyDataSetChanged();
        grid.stopScroll();
        waitFor("the pictures", () -> picturesShown(grid));
        assertOwnPictures(grid, fresh, cache);
    }

    /**
     * Only cells already showing a BitmapDrawable are checked. The bitmap must be the very object
     * cached for the url at that cell's adapter position.
     */
    private static void assertOwnPictures(RecyclerView grid, List<String> urls, ImageDownloader cache) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            android.graphics.drawable.Drawable shown = ((ImageView) cell.findViewById(R.id.iv_show)).getDrawable();
            if (shown instanceof android.graphics.drawable.BitmapDrawable) {
                assertSame(cache.getBitmapCache(urls.get(grid.getChildAdapterPosition(cell))),
                        ((android.graphics.drawable.BitmapDrawable) shown).getBitmap());
            }
        }
    }

    /**
     * A drawable of 0 means the overlay must be gone. Any other id must be visible and created
     * from that resource, as the drawable's shadow records.
     */
    private static void assertStatus(RecyclerView grid, int position, int drawable) {
        ImageView status = grid.getChildAt(position).findViewById(R.id.iv_status);
        if (drawable == 0) {
            assertEquals(View.GONE, status.getVisibility());
        } else {
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(drawable, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
    }

    private static AlbumActivity openAlbum(Activity home, String name) {
        // Home labels an album by the part of its name before "-", so that part is what gets
        // tapped.
        tapItem((ViewGroup) home.findViewById(R.id.recycler_home), name.split("-")[0]);
        return next(AlbumActivity.class);
    }

    /**
     * Stores a game for one of the album's pictures under the album's full name, not rotated and
     * with span 4.
     */
    private static void saveGame(Album album, int index, String status) {
        Game game = new Game();
        game.setUrl(album.getList().get(index));
        game.setName(album.getName());
        game.setStatus(status);
        game.setRotate(false);
        game.setSpan_num(4);
        game.save();
    }

    /** Opens the picker from 您的照片, taps its picture at position and hands the result back. */
    private static String pick(HomeActivity home, int position) {
        tapItem((ViewGroup) home.findViewById(R.id.recycler_home), Constant.YOUR_PICTURE);
        // The picker is started for a result. Its request is taken from home's queue and later
        // handed back through receiveResult(), so home handles the picker's result code and
        // intent.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        // The picker's image grid is the first child of its content view.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), result);
        // The first picked item's path is read from the result's extra_result_items.
        List<com.lzy.imagepicker.bean.ImageItem> items =
                (List<com.lzy.imagepicker.bean.ImageItem>) result.getSerializableExtra("extra_result_items");
        return items.get(0).path;
    }

    private static void picture(File file, int width, int height, int color) throws IOException {
        // Creates the folder if needed, then writes a solid-colour PNG at quality 100.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
