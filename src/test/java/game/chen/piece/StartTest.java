package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import game.chen.piece.entity.Album;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PieceTestBase {

    @Test
    public void freshInstallFetchesEveryAlbumAndOpensHome() {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Albums);
        assertEquals(names.length, Album.count(Album.class));

        android.app.Activity home = startApp();

        int pageNum = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.page_num);
        List<Album> albums = Album.findAll(Album.class);
        assertEquals(names.length, albums.size());
        for (Album album : albums) {
            assertTrue(Arrays.asList(names).contains(album.getName()));
            assertEquals(pageNum, album.getList().size());
            assertTrue(album.getList().get(0).startsWith(site.searchUrl().replace("search?q=", "picture/")));
        }
        RecyclerView grid = home.findViewById(R.id.recycler_home);
        assertEquals(2 + names.length, grid.getAdapter().getItemCount());
    }
}
