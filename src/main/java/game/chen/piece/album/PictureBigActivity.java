/*
 * Sets up a new game for one picture. A DiscreteSeekBar picks the grid side, and the piece count
 * shown and drawn is its square; a toggle picks whether pieces may rotate. The toggle starts from
 * the app-wide rotate setting and is clickable only when that setting is on. A saved Game for the
 * URL in MyApplication.GAMES then overrides the side and the rotate choice. Play closes this
 * screen and starts GameActivity with the URL, the view's current piece split and the rotate
 * choice.
 */
package game.chen.piece.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

import game.chen.piece.BaseActivity;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.Game;
import game.chen.piece.game.GameActivity;
import game.chen.piece.network.ImageDownloader;
import game.chen.piece.ui.PieceImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PictureBigActivity extends BaseActivity {

    private static final String TAG = "PictureBigActivity";
    private PieceImageView iv_big_album;
    private TextView tv_album_num;
    private DiscreteSeekBar sb_num;
    private String mUrl;
    private ImageView iv_bg;
    /**
     * Mirrors the toggle and is the value btnPlay passes to GameActivity.
     */
    private boolean isRotate;
    private Game game;
    private JellyToggleButton toggleButton;
    private LinearLayout ll_rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_big);
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            initViews();
        }
    }

    private void setImageView() {
        ImageDownloader downloader = new ImageDownloader(this);
        Bitmap bitmap = downloader.getBitmapCache(mUrl);
        if (bitmap != null) {
            Log.d(TAG, "getBitmapCache OK");
            iv_big_album.setImageBitmap(bitmap);
        } else {
            downloader.loadImage(mUrl, iv_bg.getWidth(), iv_bg.getHeight(), new ImageDownloader.AsyncImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    Log.d(TAG, "loadImage OK");
                    iv_big_album.setImageBitmap(bitmap);
                }
            });
        }
    }

    private void initViews() {
        iv_big_album = findViewById(R.id.iv_big_album);
        tv_album_num = findViewById(R.id.tv_album_num);
        sb_num = findViewById(R.id.sb_num);
        iv_bg = findViewById(R.id.iv_bg);
        toggleButton = findViewById(R.id.toggleButton);
        ll_rotate = findViewById(R.id.ll_rotate);
        // When app-wide rotation is off, the toggle is unchecked and not clickable. isRotate then
        // stays false unless a saved game sets it below.
        if (MyApplication.APP_PARAM.getRotate()) {
            toggleButton.setClickable(true);
            toggleButton.setCheckedImmediately(true);
            isRotate = true;
        } else {
            toggleButton.setCheckedImmediately(false);
            toggleButton.setClickable(false);
            isRotate = false;
        }
        toggleButton.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                // LEFT_TO_RIGHT sets isRotate and RIGHT_TO_LEFT clears it; every other state
                // leaves it unchanged. The inner checks log only on an actual change.
                if (state.equals(State.LEFT_TO_RIGHT)) {
                    if (!isRotate) {
                        isRotate = true;
                        Log.d(TAG, "isRotate:" + isRotate);
                    }
                }
                if (state.equals(State.RIGHT_TO_LEFT)) {
                    if (isRotate) {
                        isRotate = false;
                        Log.d(TAG, "isRotate:" + isRotate);
                    }
                }
            }
        });
        sb_num.setOnProgressChangeListener(new OnProgressChangeListener());
        // The label shows the square of the side: progress 4 shows 16.
        tv_album_num.setText("块数:" + (sb_num.getProgress() * sb_num.getProgress()));
        // Deferred until after layout so iv_bg has a nonzero size when the image is loaded at that
        // size.
        iv_bg.post(new Runnable() {
            @Override
            public void run() {
                setImageView();
            }
        });
        game = MyApplication.GAMES.get(mUrl);
        if (game != null) {
            // The saved piece count is turned back into a side and truncated: 25 gives 5, and 24
            // gives 4 (sqrt ≈ 4.9).
            sb_num.setProgress((int) Math.sqrt(game.getSpan_num()));
            tv_album_num.setText("块数:" + (sb_num.getProgress() * sb_num.getProgress()));
            if (game.getRotate()) {
                toggleButton.setCheckedImmediately(true);
                isRotate = true;
            } else {
                toggleButton.setCheckedImmediately(false);
                isRotate = false;
            }
        }
        // Once the view finishes, the saved game's exact piece count is applied once and the
        // listener is cleared. With no saved game, the view keeps whatever the seek bar set.
        iv_big_album.setFinishListener(new PieceImageView.FinishListener() {
            @Override
            public void onFinish() {
                iv_big_album.setFinishListener(null);
                if (game != null) {
                    iv_big_album.setSpans(game.getSpan_num());
                }
            }
        });
    }

    public void btnPlay(View view) {
        // finish only schedules this activity to close, so the view's piece split can still be
        // read on the next line.
        finish();
        GameActivity.startAction(this, mUrl, iv_big_album.getPieceSplit(), isRotate);
    }

    class OnProgressChangeListener implements DiscreteSeekBar.OnProgressChangeListener {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // The view gets the square of the side: progress 3 draws 9 pieces.
            iv_big_album.setSpans(seekBar.getProgress() * seekBar.getProgress());
            tv_album_num.setText("块数:" + (seekBar.getProgress() * seekBar.getProgress()));
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    }


    public static void startAction(Context context, String value) {
        Intent intent = new Intent(context, PictureBigActivity.class);
        intent.putExtra("url", value);
        context.startActivity(intent);
    }
}
