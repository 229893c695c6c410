/*
 * Checks the settings screen and its children: the three toggles, the update-interval list and the
 * info screen, reached from home or built directly. Each toggle is checked in the stored AppParam
 * record and in MyApplication.APP_PARAM, and again on a freshly built settings screen. Each child
 * screen's up arrow is tested by clicking the android.R.id.home menu item and checking that the
 * screen is finishing.
 */
package game.chen.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.nightonke.jellytogglebutton.JellyToggleButton;

import game.chen.piece.entity.AppParam;
import game.chen.piece.setting.AddAlbumActivity;
import game.chen.piece.setting.InfoActivity;
import game.chen.piece.setting.IntervalActivity;
import game.chen.piece.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PieceTestBase {

    /**
     * All three toggles start on and the interval starts as no update. Each click flips only its
     * own value, in the record and in APP_PARAM, and leaves the other fields unchanged.
     */
    @Test
    public void eachToggleStoresJustItsValueAndShowsItWhenOpenedAgain() {
        Activity home = startApp();
        tapItem((RecyclerView) home.findViewById(R.id.recycler_home), Constant.SETTING);
        SettingActivity settings = next(SettingActivity.class);
        JellyToggleButton rotate = settings.findViewById(R.id.tg_rotate);
        JellyToggleButton tip = settings.findViewById(R.id.tg_piece_tip);
        JellyToggleButton auto = settings.findViewById(R.id.tg_piece_auto);
        assertTrue(rotate.isChecked() && tip.isChecked() && auto.isChecked());
        assertEquals(IntervalActivity.NO_UPDATE, text(settings, R.id.tv_interval));

        rotate.performClick();
        auto.performClick();
        // The settings live in the first stored AppParam row.
        AppParam stored = AppParam.findAll(AppParam.class).get(0);
        assertFalse(stored.getRotate());
        assertTrue(stored.getPieceTip());
        assertFalse(stored.getPieceAuto());
        // -1 is the stored interval for no update, which is shown as IntervalActivity.NO_UPDATE.
        assertEquals(-1, stored.getInterval());
        assertFalse(MyApplication.APP_PARAM.getRotate());
        // A second click on auto turns it back on, so a click flips the value rather than only
        // turning it off.
        auto.performClick();
        assertTrue(AppParam.findAll(AppParam.class).get(0).getPieceAuto());
        tip.performClick();
        assertFalse(MyApplication.APP_PARAM.getPieceTip());

        // The first settings screen is taken down fully, so the checks below read a new screen
        // built from the stored values.
        shown.pause().stop().destroy();
        SettingActivity.startAction(home);
        settings = next(SettingActivity.class);
        assertFalse(((JellyToggleButton) settings.findViewById(R.id.tg_rotate)).isChecked());
        assertFalse(((JellyToggleButton) settings.findViewById(R.id.tg_piece_tip)).isChecked());
        assertTrue(((JellyToggleButton) settings.findViewById(R.id.tg_piece_auto)).isChecked());

        // The about and add-album buttons each start their own screen, and settings stays open
        // beneath them until its up arrow is clicked.
        clickButton(settings, "关于");
        next(InfoActivity.class);
        clickButton(settings, "添加相册");
        next(AddAlbumActivity.class);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theIntervalIsStoredInDaysAndShownOnBothScreens() {
        org.robolectric.android.controller.ActivityController<SettingActivity> settingsScreen =
                Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = settingsScreen.get();
        clickButton(settings, "相册更新间隔");
        IntervalActivity interval = next(IntervalActivity.class);
        RecyclerView list = interval.findViewById(R.id.recycler_interval);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(IntervalActivity.NO_UPDATE, text(interval, R.id.tv_interval));

        // Row 3 gives an interval of 3. The record stores the number of days, the label reads
        // "3天", and rotate keeps its default true.
        list.getChildAt(3).findViewById(R.id.rl_interval).performClick();
        assertEquals("3天", text(interval, R.id.tv_interval));
        assertEquals(3, AppParam.findAll(AppParam.class).get(0).getInterval());
        assertTrue(AppParam.findAll(AppParam.class).get(0).getRotate());
        shadowOf(interval).clickMenuItem(android.R.id.home);
        assertTrue(interval.isFinishing());
        // Settings is read after a pause and resume, as happens when the interval screen closes
        // over it.
        settingsScreen.pause().resume();
        assertEquals("3天", text(settings, R.id.tv_interval));

        clickButton(settings, "相册更新间隔");
        interval = next(IntervalActivity.class);
        ((RecyclerView) interval.findViewById(R.id.recycler_interval)).getChildAt(0)
                .findViewById(R.id.rl_interval).performClick();
        assertEquals(-1, MyApplication.APP_PARAM.getInterval());
        assertEquals(IntervalActivity.NO_UPDATE, text(interval, R.id.tv_interval));
    }

    @Test
    public void infoShowsItsTextsAndTheUpArrowClosesIt() {
        clickButton(Robolectric.buildActivity(SettingActivity.class).setup().get(), "关于");
        InfoActivity info = next(InfoActivity.class);
        assertTrue(text(info, R.id.tv_info).startsWith("由来"));
        assertTrue(text(info, R.id.tv_version).contains("1.6"));
        assertTrue(text(info, R.id.tv_email).startsWith("邮箱"));
        assertTrue(text(info, R.id.tv_rule).startsWith("规则"));
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }
}
