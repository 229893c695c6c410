/*
 * Offers two choices for a picture whose saved game is paused: continue it or start over. The
 * picture is shown in a PieceImageView, using ImageDownloader's cached bitmap or loading it at
 * iv_bg's size. Once the view reports it has finished, the PieceSplit rows saved for this URL are
 * applied to it. Continue opens GameActivity with the stored game's URL and rotate flag; New opens
 * PictureBigActivity; both close this screen.
 */
package game.chen.piece.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import game.chen.piece.BaseActivity;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.Game;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.game.GameActivity;
import game.chen.piece.network.ImageDownloader;
import game.chen.piece.ui.PieceImageView;

import java.util.List;

public class PauseToGameActivity extends BaseActivity {

    private static final String TAG = "PauseToGameActivity";

    private PieceImageView iv_big_album;
    private String url;
    private ImageView iv_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_to_game);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            // The saved pieces for this URL are queried up front and captured by the finish
            // listener below.
            final List<PieceSplit> list = PieceSplit.where("url=?", url).find(PieceSplit.class);
            iv_big_album = findViewById(R.id.iv_big_album);
            iv_bg = findViewById(R.id.iv_bg);
            // Posting defers loading until after layout, so iv_bg reports its measured width and
            // height instead of zero.
            iv_bg.post(new Runnable() {
                @Override
                public void run() {
                    setImageView();
                }
            });
            iv_big_album.setFinishListener(new PieceImageView.FinishListener() {
                @Override
                public void onFinish() {
                    // The listener is cleared first so the saved pieces are applied only on the
                    // first finish.
                    iv_big_album.setFinishListener(null);
                    if (list != null) {
                        iv_big_album.setOutSetPieceSplitList(list);
                    }
                }
            });
        }
    }

    private void setImageView() {
        ImageDownloader downloader = new ImageDownloader(this);
        Bitmap bitmap = downloader.getBitmapCache(url);
        if (bitmap != null) {
            Log.d(TAG, "getBitmapCache OK");
            iv_big_album.setImageBitmap(bitmap);
        } else {
            // When there is no cached bitmap, the image is loaded scaled to the background view's
            // size, and the listener sets it on arrival.
            downloader.loadImage(url, iv_bg.getWidth(), iv_bg.getHeight(), new ImageDownloader.AsyncImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    Log.d(TAG, "loadImage OK");
                    iv_big_album.setImageBitmap(bitmap);
                }
            });
        }
    }

    public static void startAction(Context context, String value) {
        Intent intent = new Intent(context, PauseToGameActivity.class);
        intent.putExtra("url", value);
        context.startActivity(intent);
    }

    public void btnContinue(View view) {
        Game game = MyApplication.GAMES.get(url);
        if (game != null) {
            // Passes null for the split argument along with the saved rotate flag. If GAMES has no
            // entry for the URL, nothing happens and the screen stays open.
            GameActivity.startAction(mContext, game.getUrl(), null, game.getRotate());
            finish();
        }
    }

    public void btnNew(View view) {
        // Goes to the setup screen for the same picture, where a new piece count and rotation can
        // be chosen.
        PictureBigActivity.startAction(mContext, url);
        finish();
    }
}
