/*
 * Robolectric tests of the add-album screen, reached from the home screen through the settings
 * entry. The first test shows that a valid Chinese and English pair fetches a page of picture
 * URLs, saves the album and brings the user back home, where the album opens. The second test
 * walks through each input check's toast, shows that a duplicate is caught against albums saved
 * after the screen opened, and shows that a failed fetch leaves the screen open with nothing
 * saved. add fills both fields, presses the button and runs the main looper so the toasts and
 * dialogs from the click have been posted.
 */
package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import game.chen.piece.entity.Album;
import game.chen.piece.home.HomeActivity;
import game.chen.piece.setting.AddAlbumActivity;
import game.chen.piece.setting.SettingActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAlbumTest extends PieceTestBase {

    /**
     * Read from the app's resources, so the test follows however many pictures one fetch is meant
     * to store.
     */
    private final int pageNum = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.page_num);

    @Test
    public void aGoodPairFetchesItsPicturesAndShowsOnHome() {
        AddAlbumActivity screen = openFromSettings();

        // The stored name joins the two parts with "-" and turns the space into "+", giving
        // "海洋-blue+sea".
        add(screen, "海洋", "blue sea");

        // The screen finishing marks the fetch as done; waitFor polls until then.
        waitFor("the home screen", screen::isFinishing);
        // The loading dialog shown during the fetch must be dismissed by the time the screen
        // closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Album album = Album.where("name = ?", "海洋-blue+sea").findFirst(Album.class);
        assertEquals(pageNum, album.getList().size());
        // The fetched URLs carry the encoded English words in their path.
        assertTrue(album.getList().get(0).contains("/picture/blue+sea/"));
        HomeActivity home = next(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        // The home grid holds two fixed entries plus one cell per stored album.
        assertEquals(2 + Album.count(Album.class), grid.getAdapter().getItemCount());
        // The new album is last. Scrolling and then idling lays its cell out so tapItem can find
        // it by text.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapItem(grid, "海洋");
        next(game.chen.piece.album.AlbumActivity.class);
    }

    @Test
    public void eachCheckGivesItsToastAndAFailedFetchLetsTheUserTryAgain() throws Exception {
        AddAlbumActivity screen = openFromSettings();
        int albums = Album.count(Album.class);

        // Empty Chinese name: the empty-field check fires first.
        add(screen, "", "sea");
        assertEquals("中文名或英文名不能为空", ShadowToast.getTextOfLatestToast());
        // A digit in the English name fails the English check.
        add(screen, "海洋", "sea2");
        assertEquals("英文名必须是纯英文", ShadowToast.getTextOfLatestToast());
        // A Latin letter in the Chinese name fails the Chinese check.
        add(screen, "海洋a", "sea");
        assertEquals("中文名必须是纯中文", ShadowToast.getTextOfLatestToast());
        // A pair whose stored name already exists is refused before any fetch.
        add(screen, "风景", "mountain");
        assertEquals("该相册已存在", ShadowToast.getTextOfLatestToast());
        // stored after the screen opened: only the exact name finds it
        Album stored = new Album();
        stored.setName("海洋-blue+sea");
        stored.setList(Collections.singletonList("x"));
        stored.save();
        // Clears the earlier toast, so the next assertion can only see a toast from this add.
        ShadowToast.reset();
        add(screen, "海洋", "blue sea");
        assertEquals("该相册已存在", ShadowToast.getTextOfLatestToast());
        // No dialog means no fetch was started for the duplicate.
        assertNull(ShadowDialog.getLatestDialog());
        // Only the row saved just above was added.
        assertEquals(albums + 1, Album.count(Album.class));

        // Points the search at a URL that refuses connections so the fetch fails. The finally
        // block puts the site's URL back for the other tests in the same process.
        System.setProperty("piece.search.url", closedSearchUrl());
        try {
            add(screen, "湖泊", "lake");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            // The failure toast comes once the fetch ends, so waitFor polls for it.
            waitFor("the failure toast", () -> "图片URL加载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(dialog.isShowing());
            // The screen stays open so the user can try again.
            assertFalse(screen.isFinishing());
            // A failed fetch saves no row.
            assertEquals(0, Album.where("name = ?", "湖泊-lake").count(Album.class));
        } finally {
            System.setProperty("piece.search.url", site.searchUrl());
        }
    }

    /** From the home screen's settings entry to the add-album button. */
    private static AddAlbumActivity openFromSettings() {
        Activity home = startApp();
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        // Constant.SETTING is the label of the settings cell on the home grid.
        tapItem(grid, Constant.SETTING);
        SettingActivity settings = next(SettingActivity.class);
        clickButton(settings, "添加相册");
        return next(AddAlbumActivity.class);
    }

    /**
     * Fills both fields and presses the add button, then idles the main looper so everything the
     * click posted has run before the caller asserts.
     */
    private static void add(AddAlbumActivity screen, String zh, String english) {
        ((EditText) screen.findViewById(R.id.ed_zh_name)).setText(zh);
        ((EditText) screen.findViewById(R.id.ed_english_name)).setText(english);
        clickButton(screen, "添加");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
