/*
 * Covers the splash's album fetch from PieceTestBase's local picture site: a fresh install, no
 * network, a failing fetch and refetching by the stored interval in days. Most tests run the
 * splash through startApp(), and they build MainActivity themselves when they need its views. The
 * tests then read the stored Album records. A fetched album gets a currentTimeMillis at or after
 * the time the test took, and an album left alone keeps the time setAlbum() gave it. setAlbum()
 * makes albums old or short before the next start.
 */
package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.numberprogressbar.NumberProgressBar;

import game.chen.piece.entity.Album;
import game.chen.piece.entity.AppParam;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PieceTestBase {

    /**
     * One day in milliseconds, 86,400,000, used to set album times days into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Albums);
    /**
     * page_num is the number of urls a fully fetched album holds.
     */
    private final int pageNum = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.page_num);

    @Test
    public void freshInstallFetchesEveryAlbumAndOpensHome() {
        assertEquals(names.length, Album.count(Album.class));

        Activity home = startApp();
        // Two more seconds of the looper clock pass without another start, so the splash opened
        // home only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("home opened once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        List<Album> albums = Album.findAll(Album.class);
        assertEquals(names.length, albums.size());
        for (Album album : albums) {
            assertTrue(Arrays.asList(names).contains(album.getName()));
            assertEquals(pageNum, album.getList().size());
            // The site's search url with search?q= swapped for picture/ is the prefix of a fetched
            // picture url.
            assertTrue(album.getList().get(0).startsWith(site.searchUrl().replace("search?q=", "picture/")));
        }
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        assertEquals(2 + names.length, grid.getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkTheRetryPanelShowsAndRetryOpensHomeOnceBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = splash.findViewById(R.id.lv_network);
        waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.lv_loading).getVisibility());
        assertEquals(0, ((NumberProgressBar) splash.findViewById(R.id.np)).getProgress());
        assertFalse(splash.isFinishing());

        ((ViewGroup) panel).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(network);
        ((ViewGroup) panel).getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitFor("the splash to finish", splash::isFinishing);
        next(game.chen.piece.home.HomeActivity.class);
        assertEquals(pageNum, Album.where("name = ?", names[0]).findFirst(Album.class).getList().size());
    }

    @Test
    public void aFailedFetchStillOpensHomeAndKeepsTheAlbumAsItWas() throws Exception {
        startApp();
        setAlbum(names[0], 0, new ArrayList<>(Arrays.asList("short")));
        System.setProperty("piece.search.url", closedSearchUrl());
        try {
            startApp();
        } finally {
            System.setProperty("piece.search.url", site.searchUrl());
        }
        assertEquals(Arrays.asList("short"), Album.where("name = ?", names[0]).findFirst(Album.class).getList());
    }

    @Test
    public void albumsAreFetchedAgainByTheIntervalInDays() {
        startApp();
        long now = System.currentTimeMillis();

        // 不更新: only an album shorter than page_num is fetched, however old the others are
        setAlbum(names[0], now - 30 * DAY, new ArrayList<>(Arrays.asList("short")));
        // names[1] is 30 days old but full, so with the default interval its time must stay
        // unchanged.
        setAlbum(names[1], now - 30 * DAY, null);
        startApp();
        Album shortOne = Album.where("name = ?", names[0]).findFirst(Album.class);
        assertEquals(pageNum, shortOne.getList().size());
        // The short album was fetched again, so its list is back to page_num urls and its time has
        // moved forward.
        assertTrue(shortOne.getCurrentTimeMillis() >= now);
        assertEquals(now - 30 * DAY, Album.where("name = ?", names[1]).findFirst(Album.class).getCurrentTimeMillis());

        // 2天: an album stored 3 days ago is fetched again, one stored 1 day ago is not
        AppParam param = new AppParam();
        // updateAll() with no condition writes the interval of 2 days to the settings record.
        param.setInterval(2);
        param.updateAll();
        setAlbum(names[1], now - 3 * DAY, null);
        setAlbum(names[2], now - DAY, null);
        // Every other album is marked as stored now, so only names[1] at 3 days old and names[2]
        // at 1 day old test the rule.
        for (int i = 3; i < names.length; i++) {
            setAlbum(names[i], now, null);
        }
        startApp();
        assertTrue(Album.where("name = ?", names[1]).findFirst(Album.class).getCurrentTimeMillis() >= now);
        assertEquals(now - DAY, Album.where("name = ?", names[2]).findFirst(Album.class).getCurrentTimeMillis());

        // nothing to fetch: the bar is full and home opens with every album left as it was
        List<Album> before = Album.findAll(Album.class);
        // The splash is built here to read its progress bar, which ends at its max even though
        // nothing was fetched.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the splash to finish", splash::isFinishing);
        NumberProgressBar bar = splash.findViewById(R.id.np);
        assertEquals(bar.getMax(), bar.getProgress());
        next(game.chen.piece.home.HomeActivity.class);
        List<Album> after = Album.findAll(Album.class);
        // Matching times, pair by pair, show that no album was stored again.
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getCurrentTimeMillis(), after.get(i).getCurrentTimeMillis());
        }
    }

    /**
     * Sets the album's time and, when list is not null, its list. With null, setList() is never
     * called, and updateAll() writes the record that matches the name.
     */
    private static void setAlbum(String name, long time, List<String> list) {
        Album album = new Album();
        album.setCurrentTimeMillis(time);
        if (list != null) {
            album.setList(list);
        }
        album.updateAll("name = ?", name);
    }
}
