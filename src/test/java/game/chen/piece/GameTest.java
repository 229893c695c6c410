/*
 * Robolectric tests that play the puzzle from the album screen through setup, play, pause and
 * resume. They send touch events to the piece views and read the LitePal rows the screens write:
 * Game, CurrentInfo, PieceSplit and Album. The album screen is kept in a field, so a test that
 * opens several pictures reaches them from the same album. openSetup, play and waitForPieces bring
 * a test to a game with its pieces dealt and settled. drag moves a piece by its offset from where
 * it stands and tap turns it. The ding SoundPool is read by reflection so its plays can be
 * checked.
 */
package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.nightonke.jellytogglebutton.JellyToggleButton;

import game.chen.piece.album.AlbumActivity;
import game.chen.piece.album.PauseToGameActivity;
import game.chen.piece.album.PictureBigActivity;
import game.chen.piece.album.PiecePool;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.AppParam;
import game.chen.piece.entity.CurrentInfo;
import game.chen.piece.entity.Game;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.entity.PieceSplitList;
import game.chen.piece.game.GameActivity;
import game.chen.piece.game.MoveImageSet;
import game.chen.piece.game.OverGameActivity;
import game.chen.piece.ui.MoveImageView;
import game.chen.piece.ui.PieceImageView;
import game.chen.piece.util.PiecePathUtil;
import game.chen.piece.util.SoundUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends PieceTestBase {

    /**
     * The first album's stored name has the form Chinese-English, and the home cell shows the part
     * before "-".
     */
    private final String albumName = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Albums)[0];
    /**
     * Set by the first openSetup and reused, so later pictures open from the same album screen.
     */
    private AlbumActivity album;

    @Test
    public void setupShowsTheCutForTheChosenSideAndPlayStartsTheGameWithIt() {
        PictureBigActivity setup = openSetup(0);
        PieceImageView picture = setup.findViewById(R.id.iv_big_album);
        DiscreteSeekBar seekBar = setup.findViewById(R.id.sb_num);
        JellyToggleButton rotate = setup.findViewById(R.id.toggleButton);
        // The default cut is side 2, which gives 4 pieces, and rotation is on by default.
        assertEquals("块数:4", text(setup, R.id.tv_album_num));
        assertTrue(rotate.isChecked());

        // Progress is the side, so 3 gives 3 by 3, which is 9 pieces.
        seekBar.setProgress(3);
        assertEquals("块数:9", text(setup, R.id.tv_album_num));
        assertEquals(9, picture.getPieceSplit().size());
        // The first piece's right edge lies at a third of the picture width: a 300 px picture puts
        // it at 100.
        assertEquals(picture.getWidth() / 3f, picture.getPieceSplit().get(0).getRight(), 0.01f);
        rotate.performClick();
        assertFalse(rotate.isChecked());

        clickButton(setup, "开始");
        assertTrue(setup.isFinishing());
        // peekNextStartedActivity returns the intent the game screen is started with, without
        // starting it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(9, ((PieceSplitList) intent.getSerializableExtra("list")).getList().size());
        // The default of true makes a missing extra fail the check.
        assertFalse(intent.getBooleanExtra("isRotate", true));

        // with the rotate setting off the toggle starts off and can't be turned on
        AppParam param = new AppParam();
        param.setRotate(false);
        param.updateAll();
        setup = openSetup(1);
        rotate = setup.findViewById(R.id.toggleButton);
        assertFalse(rotate.isChecked());
        assertFalse(rotate.isClickable());

        // a picture with a saved game shows its piece count and rotation
        Game saved = new Game();
        saved.setUrl(Album.where("name = ?", albumName).findFirst(Album.class).getList().get(2));
        saved.setStatus(Constant.STATUS_PAUSE);
        saved.setRotate(true);
        saved.setSpan_num(25);
        saved.save();
        setup = openSetup(2);
        picture = setup.findViewById(R.id.iv_big_album);
        // the count set before the first layout is cut at the laid-out size
        assertEquals(picture.getWidth() / 5f, picture.getPieceSplit().get(0).getRight(), 0.01f);
        // the screen's first frame hands the saved count to the picture
        picture.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("块数:25", text(setup, R.id.tv_album_num));
        assertTrue(((JellyToggleButton) setup.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(25, picture.getPieceSplit().size());
        assertEquals(picture.getWidth() / 5f, picture.getPieceSplit().get(0).getRight(), 0.01f);
    }

    @Test
    public void placingEveryPieceFinishesTheGameAndClosesTheScreen() {
        // Side 2 without rotation: 4 pieces that are already upright.
        GameActivity game = play(openSetup(0), 2, false);
        SoundPool ding = dingPool();
        // Clears earlier plays, so only the dings from these locks are counted.
        shadowOf(ding).clearPlayed();

        for (int i = 0; i < 4; i++) {
            MoveImageView piece = MoveImageSet.VIEW_LIST.get(i);
            // Dropping a piece on its own place locks it, since at side 2 every piece is a corner.
            drag(piece, piece.getEndX(), piece.getEndY());
            assertTrue(piece.isEnd());
            // Tells the shadow pool the ding has loaded, so SoundUtil's load listener plays it the
            // first time.
            shadowOf(ding).notifyResourceLoaded(R.raw.ding, true);
        }
        assertTrue(shadowOf(ding).wasResourcePlayed(R.raw.ding));

        String url = game.getIntent().getStringExtra("url");
        Game saved = Game.where("url = ?", url).findFirst(Game.class);
        // Finishing marks the game OK with its 4 pieces. The album is OK because no game of it is
        // paused, and the position rows are deleted.
        assertEquals(Constant.STATUS_OK, saved.getStatus());
        assertEquals(4, saved.getSpan_num());
        assertEquals(Constant.STATUS_OK, Album.where("name = ?", albumName).findFirst(Album.class).getStatus());
        assertEquals(0, CurrentInfo.where("url = ?", url).count(CurrentInfo.class));
        // On success the full picture and the tip show, and the loose pieces are hidden.
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_end).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_success_tip).getVisibility());
        assertEquals(View.INVISIBLE, MoveImageSet.VIEW_LIST.get(0).getVisibility());
        assertFalse(game.isFinishing());
        // The screen closes itself within 4 seconds of success, so the clock is advanced that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPieceLocksOnlyUprightNearItsPlaceAtACornerOrBesideALockedPiece() {
        // Side 3 with rotation: list index 0 is the top-left corner, 1 the top edge, 4 the centre,
        // 2 the top right and 3 the middle left.
        play(openSetup(0), 3, true);
        MoveImageView corner = MoveImageSet.VIEW_LIST.get(0);
        MoveImageView edge = MoveImageSet.VIEW_LIST.get(1);
        MoveImageView middle = MoveImageSet.VIEW_LIST.get(4);
        for (MoveImageView piece : new MoveImageView[] {corner, edge, middle}) {
            // Each tap turns a piece, so tapping until 0 sets it upright.
            while (piece.getRotate() != 0) {
                tap(piece);
            }
        }

        // The edge and the middle don't lock even on their exact places: neither is a corner, and
        // no piece beside them is locked yet.
        drag(edge, edge.getEndX(), edge.getEndY());
        drag(middle, middle.getEndX(), middle.getEndY());
        assertFalse(edge.isEnd());
        assertFalse(middle.isEnd());

        // The snap distance is 20 dp in pixels: at density 1 that is 20, at density 2 it is 40.
        int snap = Math.round(20 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        // Five pixels beyond the distance on one axis is too far.
        drag(corner, corner.getEndX() + snap + 5, corner.getEndY());
        assertFalse(corner.isEnd());
        // Within the distance on both axes it locks and jumps exactly onto its place.
        drag(corner, corner.getEndX() + snap, corner.getEndY() - snap);
        assertTrue(corner.isEnd());
        assertEquals(corner.getEndX(), corner.getX(), 0);

        // The corner touches the centre only diagonally, so the centre still can't lock.
        drag(middle, middle.getEndX(), middle.getEndY());
        assertFalse(middle.isEnd());
        // One tap turns 90 degrees, which sets both the stored turn and the view's rotation.
        tap(edge);
        assertEquals(90, edge.getRotate());
        assertEquals(90f, edge.getRotation(), 0);
        // A turned piece never locks, even on its place.
        drag(edge, edge.getEndX(), edge.getEndY());
        assertFalse(edge.isEnd());
        // Tapping a piece that sits on its place turns it and locks it once it comes upright, as
        // the next check shows.
        while (!edge.isEnd()) {
            tap(edge);
        }
        assertEquals(0, edge.getRotate());
        // Beside the locked edge, the centre now locks from 3 px away.
        drag(middle, middle.getEndX() + 3, middle.getEndY() + 3);
        assertTrue(middle.isEnd());

        // a locked piece stays put; a dragged one stays on the screen
        drag(middle, 0, 0);
        assertEquals(middle.getEndX(), middle.getX(), 0);
        MoveImageView loose = MoveImageSet.VIEW_LIST.get(8);
        // A drag far off the screen is clamped to the top-left corner.
        drag(loose, -10000, -10000);
        assertEquals(0, loose.getX(), 0);
        assertEquals(0, loose.getY(), 0);

        // with auto snap off the distance narrows to 5dp
        AppParam param = new AppParam();
        param.setPieceAuto(false);
        param.updateAll();
        MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
        MoveImageView right = MoveImageSet.VIEW_LIST.get(2);
        while (right.getRotate() != 0) {
            tap(right);
        }
        // Half of 20 dp, which is 10 dp, is beyond 5 dp, so the piece does not lock; 2 px does.
        drag(right, right.getEndX() + snap / 2f, right.getEndY());
        assertFalse(right.isEnd());
        drag(right, right.getEndX() + 2, right.getEndY());
        assertTrue(right.isEnd());

        // with piece tips off a lock plays no ding
        SoundPool ding = dingPool();
        shadowOf(ding).notifyResourceLoaded(R.raw.ding, true);
        shadowOf(ding).clearPlayed();
        param = new AppParam();
        // With piece tips off, a lock is silent.
        param.setPieceTip(false);
        param.updateAll();
        MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
        MoveImageView left = MoveImageSet.VIEW_LIST.get(3);
        while (left.getRotate() != 0) {
            tap(left);
        }
        drag(left, left.getEndX(), left.getEndY());
        assertTrue(left.isEnd());
        assertFalse(shadowOf(ding).wasResourcePlayed(R.raw.ding));
    }

    @Test
    public void theSideKnobOfAWidePieceSitsWithinItsHeight() {
        // Resets the pool, so that pieces made by earlier tests do not affect this path.
        PiecePool.getInstance().reset();
        PieceSplit wide = new PieceSplit(1, 0, 0, 300, 0, 100, true, false, true, true, false, true, false, false);
        RectF bounds = new RectF();
        // The assertions describe a 300 by 100 piece: a knob pokes out past x 300, while the
        // bounds stay within 0 to 100 vertically.
        PiecePathUtil.getPath(wide).computeBounds(bounds, true);
        assertEquals(0f, bounds.top, 0.01f);
        assertEquals(100f, bounds.bottom, 0.01f);
        assertTrue(bounds.right > 300);
    }

    @Test
    public void backSavesTheGameAndContinueReopensItAsItWasLeft() {
        // One piece is left locked and one is left loose at (7, 9) and turned once, so both kinds
        // of saved state are checked.
        GameActivity game = play(openSetup(0), 3, true);
        String url = game.getIntent().getStringExtra("url");
        MoveImageView corner = MoveImageSet.VIEW_LIST.get(0);
        while (corner.getRotate() != 0) {
            tap(corner);
        }
        drag(corner, corner.getEndX(), corner.getEndY());
        MoveImageView loose = MoveImageSet.VIEW_LIST.get(5);
        drag(loose, 7, 9);
        tap(loose);
        int looseRotate = loose.getRotate();

        game.onBackPressed();
        // Stopping the shown screen lets it write its save.
        shown.pause().stop();
        assertEquals(Constant.STATUS_PAUSE, Game.where("url = ?", url).findFirst(Game.class).getStatus());
        assertEquals(Constant.STATUS_PAUSE, Album.where("name = ?", albumName).findFirst(Album.class).getStatus());
        // All 9 cut shapes are saved, so continuing rebuilds the same cut. index is quoted in the
        // query because it is an SQL keyword.
        assertEquals(9, PieceSplit.where("url = ?", url).count(PieceSplit.class));
        CurrentInfo saved = CurrentInfo.where("url = ? and \"index\" = ?", url, "5").findFirst(CurrentInfo.class);
        assertEquals(7f, saved.getX(), 0);
        assertEquals(looseRotate, saved.getDegree());

        // Leaving with back opens the game-over screen for the picture.
        OverGameActivity over = next(OverGameActivity.class);
        waitFor("the picture", () -> ((PieceImageView) over.findViewById(R.id.iv_big_album)).getDrawable() != null);
        // Continuing closes that screen and reopens the game from the saved rows.
        clickButton(over, "继续游戏");
        assertTrue(over.isFinishing());
        game = next(GameActivity.class);
        waitForPieces(game, 9);

        // The locked piece comes back locked, and the loose one comes back with its position and
        // turn.
        assertTrue(MoveImageSet.VIEW_LIST.get(0).isEnd());
        MoveImageView resumed = MoveImageSet.VIEW_LIST.get(5);
        assertFalse(resumed.isEnd());
        assertEquals(7f, resumed.getX(), 0);
        assertEquals(looseRotate, resumed.getRotate());
        assertEquals(looseRotate, resumed.getRotation(), 0);
    }

    @Test
    public void leavingWhileThePictureIsCutSavesNothingAndThePiecesStillCome() {
        PictureBigActivity setup = openSetup(0);
        ((DiscreteSeekBar) setup.findViewById(R.id.sb_num)).setProgress(3);
        clickButton(setup, "开始");
        GameActivity game = next(GameActivity.class);
        // Fewer than 9 views shows that the cut is still running when the screen is left.
        assertTrue(MoveImageSet.VIEW_LIST.size() < 9);

        shown.pause().stop();
        // Stopping before the pieces are ready writes no Game row.
        assertEquals(0, Game.where("url = ?", game.getIntent().getStringExtra("url")).count(Game.class));
        // Bringing the screen back lets the cut in progress still deliver all 9 pieces.
        shown.restart().start().resume();
        waitForPieces(game, 9);
    }

    @Test
    public void thePauseScreenShowsTheSavedGameAndContinuesOrStartsAnew() {
        GameActivity game = play(openSetup(0), 2, false);
        String url = game.getIntent().getStringExtra("url");
        MoveImageView piece = MoveImageSet.VIEW_LIST.get(3);
        // Piece 3 is left at (11, 13), to be found again through the pause screen.
        drag(piece, 11, 13);
        game.onBackPressed();
        shown.pause().stop().destroy();
        next(OverGameActivity.class);

        RecyclerView grid = album.findViewById(R.id.recycler_album);
        waitFor("the pictures", () -> picturesShown(grid));
        // Picture 0 now has a paused game, so tapping its cell opens the pause screen instead of
        // setup.
        grid.getChildAt(0).findViewById(R.id.iv_show).performClick();
        PauseToGameActivity pause = next(PauseToGameActivity.class);
        PieceImageView picture = pause.findViewById(R.id.iv_big_album);
        waitFor("the picture", () -> picture.getDrawable() != null);

        clickButton(pause, "继续游戏");
        game = next(GameActivity.class);
        waitForPieces(game, 4);
        // The continued game puts piece 3 back at the spot it was left.
        assertEquals(11f, MoveImageSet.VIEW_LIST.get(3).getX(), 0);
        assertEquals(13f, MoveImageSet.VIEW_LIST.get(3).getY(), 0);

        // Opens the pause screen directly for the same URL. Starting anew goes to setup for that
        // picture.
        pause = open(PauseToGameActivity.class, new Intent().putExtra("url", url));
        clickButton(pause, "重新开始");
        assertEquals(url, next(PictureBigActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void anAlbumStaysPausedWhileOneOfItsGamesIsPausedAndIsDoneOnceNoneIs() {
        // The second picture is left paused before the first is finished.
        GameActivity paused = play(openSetup(1), 2, false);
        String pausedUrl = paused.getIntent().getStringExtra("url");
        paused.onBackPressed();
        shown.pause().stop().destroy();
        next(OverGameActivity.class);

        play(openSetup(0), 2, false);
        for (int i = 0; i < 4; i++) {
            MoveImageView piece = MoveImageSet.VIEW_LIST.get(i);
            drag(piece, piece.getEndX(), piece.getEndY());
        }
        // A finished game does not mark the album OK while another of its games is paused.
        assertEquals(Constant.STATUS_PAUSE, Album.where("name = ?", albumName).findFirst(Album.class).getStatus());

        OverGameActivity over = open(OverGameActivity.class, new Intent().putExtra("url", pausedUrl));
        // Ending the paused game deletes its Game, CurrentInfo and PieceSplit rows. With no paused
        // game left, the album becomes OK.
        clickButton(over, "结束游戏");
        assertEquals(0, Game.where("url = ?", pausedUrl).count(Game.class));
        assertEquals(0, CurrentInfo.where("url = ?", pausedUrl).count(CurrentInfo.class));
        assertEquals(0, PieceSplit.where("url = ?", pausedUrl).count(PieceSplit.class));
        assertEquals(Constant.STATUS_OK, Album.where("name = ?", albumName).findFirst(Album.class).getStatus());
    }

    /** From the home screen through the first album to the setup screen of one of its pictures. */
    private PictureBigActivity openSetup(int picture) {
        // Only the first call walks from home to the album. Later calls use the saved album
        // screen.
        if (album == null) {
            Activity home = startApp();
            tapItem((RecyclerView) home.findViewById(R.id.recycler_home), albumName.split("-")[0]);
            album = next(AlbumActivity.class);
        }
        RecyclerView grid = album.findViewById(R.id.recycler_album);
        waitFor("the pictures", () -> picturesShown(grid));
        // The child index is the picture index, so the picture must be laid out on screen.
        grid.getChildAt(picture).findViewById(R.id.iv_show).performClick();
        PictureBigActivity setup = next(PictureBigActivity.class);
        // The setup screen is usable once its picture has a drawable.
        waitFor("the picture", () -> ((PieceImageView) setup.findViewById(R.id.iv_big_album)).getDrawable() != null);
        return setup;
    }

    /**
     * Sets the side and the rotation, starts the game and waits for side squared pieces.
     * setCheckedImmediately changes the toggle without its animation.
     */
    private static GameActivity play(PictureBigActivity setup, int side, boolean rotate) {
        ((DiscreteSeekBar) setup.findViewById(R.id.sb_num)).setProgress(side);
        ((JellyToggleButton) setup.findViewById(R.id.toggleButton)).setCheckedImmediately(rotate);
        clickButton(setup, "开始");
        GameActivity game = next(GameActivity.class);
        waitForPieces(game, side * side);
        return game;
    }

    /** Until the pieces are cut, placed and scattered and the loading dialog is gone. */
    private static void waitForPieces(GameActivity game, int count) {
        // The loading dialog hiding marks the end of dealing. Idling for 2 seconds lets the
        // scatter animations end before pieces are dragged.
        waitFor("the pieces", () -> MoveImageSet.VIEW_LIST.size() == count && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A screen opened as another screen of the app would open it. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the intent at the screen, and setup runs it through create, start and
        // resume.
        return org.robolectric.Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    /**
     * Touch points are in the piece's own frame, so only the difference from 200 counts: moving
     * from (50, 50) to (80, 40) sends down at (200, 200), then move and up at (230, 190).
     */
    private static void drag(View piece, float toX, float toY) {
        if (Math.abs(toX - piece.getX()) < 4 && Math.abs(toY - piece.getY()) < 4) {
            // a finger that hardly moves taps: lift the piece away first
            drag(piece, toX + 60, toY + 60);
        }
        float dx = toX - piece.getX();
        float dy = toY - piece.getY();
        // DOWN, MOVE and UP are sent in that order, each with the current time.
        touch(piece, MotionEvent.ACTION_DOWN, 200, 200);
        touch(piece, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(piece, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
    }

    private static void tap(View piece) {
        // Down and up at the same point with no move, so the view reads a tap.
        touch(piece, MotionEvent.ACTION_DOWN, 200, 200);
        touch(piece, MotionEvent.ACTION_UP, 200, 200);
    }

    private static void touch(View piece, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * soundPool is private to the SoundUtil singleton. Reflection hands it to the shadow so plays
     * can be checked, and any failure becomes an AssertionError.
     */
    private static SoundPool dingPool() {
        try {
            Field field = SoundUtil.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(SoundUtil.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
