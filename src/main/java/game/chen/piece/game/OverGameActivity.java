/*
 * Shows the end-of-game screen for the image address passed as the "url" extra. It finds the album
 * holding that address, loads the saved piece rows for it, and draws the image once the background
 * view has a size. One button deletes the stored records for the address, recomputes the album's
 * status, rebuilds the shared game map and broadcasts a refresh; the other reopens the game from
 * that map.
 */
package game.chen.piece.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import game.chen.piece.BaseActivity;
import game.chen.piece.Constant;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.CurrentInfo;
import game.chen.piece.entity.Game;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.network.ImageDownloader;
import game.chen.piece.ui.PieceImageView;

import java.util.HashMap;
import java.util.List;

public class OverGameActivity extends BaseActivity {
    private static final String TAG = "OverGameActivity";
    private String url;
    private String album_name;
    private PieceImageView iv_big_album;
    private ImageView iv_bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_game);
        Intent intent = getIntent();
        if(intent == null) return;
        url = intent.getStringExtra("url");
        List<Album> albums = Album.findAll(Album.class);
        // Takes the first album whose image list contains the address; if none does, album_name
        // stays null.
        for(Album album:albums){
            if(album.getList().contains(url)){
                album_name = album.getName();
                break;
            }
        }

        final List<PieceSplit> list = PieceSplit.where("url=?", url).find(PieceSplit.class);
        iv_big_album = findViewById(R.id.iv_big_album);
        iv_bg = findViewById(R.id.iv_bg);

        // Posting defers the load until the view is laid out, so the getWidth and getHeight used
        // for loading are no longer zero.
        iv_bg.post(new Runnable() {
            @Override
            public void run() {
                setImageView();
            }
        });
        // One-shot: the listener removes itself on the first finish, then hands the stored pieces
        // to the view, so later finishes do not reapply them.
        iv_big_album.setFinishListener(new PieceImageView.FinishListener() {
            @Override
            public void onFinish() {
                iv_big_album.setFinishListener(null);
                if (list != null) {
                    iv_big_album.setOutSetPieceSplitList(list);
                }

            }
        });
    }
    private void setImageView(){
        ImageDownloader loader = new ImageDownloader(OverGameActivity.this);
        Bitmap bitmap = loader.getBitmapCache(url);
        if(bitmap!=null){
            Log.d(TAG, "getBitmapCache OK");
            iv_big_album.setImageBitmap(bitmap);
        }else {
            loader.loadImage(url,iv_bg.getWidth(),iv_bg.getHeight(), new ImageDownloader.AsyncImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    Log.d(TAG, "loadImage OK");
                    iv_big_album.setImageBitmap(bitmap);
                }
            });
        }
    }
    public static void startAction(Context context,String url){
        Intent intent = new Intent(context,OverGameActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
    public void btnOverGame(View view){
        // Deleting this address's rows first keeps its own game out of the paused-game count
        // below.
        Game.deleteAll(Game.class, "url=?", url);
        CurrentInfo.deleteAll(CurrentInfo.class, "url=?", url);
        PieceSplit.deleteAll(PieceSplit.class, "url=?", url);
        List<Game> list = Game.where("name=? and status=?", album_name, Constant.STATUS_PAUSE).find(Game.class);
        Log.d(TAG,"game size:"+list.size());
        Album album = new Album();
        // Example: if two games in the album were paused and this was one, one remains, so the
        // album stays STATUS_PAUSE; with none left it becomes STATUS_OK.
        if(list!=null&&list.size()==0){
            album.setStatus(Constant.STATUS_OK);
            Log.d(TAG,"STATUS_OK");
        }else {
            album.setStatus(Constant.STATUS_PAUSE);
            Log.d(TAG,"STATUS_OK");
        }
        album.updateAll("name=?",album_name);
        List<Game> games = Game.findAll(Game.class);
        // A fresh map built from the remaining Game rows, keyed by address, so deleted games drop
        // out.
        MyApplication.GAMES = new HashMap<>();
        for(Game game:games){
            MyApplication.GAMES.put(game.getUrl(),game);
        }

        finish();
        sendBroadcast(new Intent(Constant.ACTION_UPDATE_UI));
    }
    public void btnContinue(View view){
        // If the shared map has no entry for the address, the button does nothing and the screen
        // stays open.
        Game game = MyApplication.GAMES.get(url);
        if(game!=null){
            GameActivity.startAction(mContext,game.getUrl(),null,game.getRotate());
            finish();
        }
    }
}
