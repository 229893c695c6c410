/*
 * Shows the pictures of one album as a two-column grid; the album is found in the database by the
 * name passed in the "album_name" extra. Each URL in the album becomes an AlbumItem. The item
 * carries the saved game status from MyApplication.GAMES when that map has the URL, and null
 * otherwise. A broadcast on ACTION_UPDATE_UI rebuilds the items the same way and refreshes the
 * adapter; the receiver is registered in onCreate and unregistered in onDestroy. Tapping a picture
 * opens PauseToGameActivity for a paused game and PictureBigActivity for anything else.
 */
package game.chen.piece.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import game.chen.piece.BaseActivity;
import game.chen.piece.Constant;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.adapter.AlbumAdapter;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.Game;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity  {


    private static final String TAG = "AlbumActivity";
    /**
     * Extra key shared by startAction and onCreate; both must use the same string.
     */
    private static final String NAME = "album_name";
    private AlbumAdapter mAdapter;
    private int mPageNumbers;
    private List<AlbumItem> list;
    private Album album;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Has to run before the loop below, because it creates the list the items are added to.
        initData();
        TextView tv_title = findViewById(R.id.tv_title);
        IntentFilter intentFilter = new IntentFilter(Constant.ACTION_UPDATE_UI);
        registerReceiver(broadcastReceiver, intentFilter);
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra(NAME);
            Log.d(TAG, name + ",num:" + mPageNumbers);
            // The title shows the text before the first "-", while the lookup below uses the full
            // name.
            tv_title.setText(name.split("-")[0]);
            // Takes the first Album row whose name equals the full extra value.
            album = Album.where("name = ?", name).findFirst(Album.class);
            // Items follow the album's URL order, so grid positions match that order.
            for (String url : album.getList()) {
                if (MyApplication.GAMES.containsKey(url)) {
                    Game game = MyApplication.GAMES.get(url);
                    AlbumItem item = new AlbumItem(game.getUrl(), game.getStatus());
                    list.add(item);
                } else {
                    AlbumItem item = new AlbumItem(url, null);
                    list.add(item);
                }
            }
            RecyclerView recycler_album = findViewById(R.id.recycler_album);
            recycler_album.setLayoutManager(new GridLayoutManager(this, 2));
            mAdapter = new AlbumAdapter(this, recycler_album, list, new AlbumAdapter.ClickListener() {
                @Override
                public void onClick(String url) {
                    // The status is read from GAMES at click time, not from the AlbumItem, so it
                    // reflects the latest state. Only a non-null STATUS_PAUSE goes to the resume
                    // screen; a null or other status, or no saved game, opens the full picture.
                    if (MyApplication.GAMES.containsKey(url)) {
                        if (MyApplication.GAMES.get(url).getStatus() != null && MyApplication.GAMES.get(url).getStatus().equals(Constant.STATUS_PAUSE)) {
                            PauseToGameActivity.startAction(mContext, url);
                        } else {
                            PictureBigActivity.startAction(AlbumActivity.this, url);
                        }
                    } else {
                        PictureBigActivity.startAction(AlbumActivity.this, url);
                    }
                }
            });
            recycler_album.setAdapter(mAdapter);
        }
    }

    /**
     * Created as a field so it already exists when onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            syncAlbumItem();
        }
    };

    /**
     * Repeats the mapping from onCreate using the album loaded there. It clears and refills the
     * same list instance the adapter holds, so notifyDataSetChanged picks up the new statuses.
     */
    private void syncAlbumItem() {
        list.clear();
        for (String url : album.getList()) {
            if (MyApplication.GAMES.containsKey(url)) {
                Game game = MyApplication.GAMES.get(url);
                AlbumItem item = new AlbumItem(game.getUrl(), game.getStatus());
                list.add(item);
            } else {
                AlbumItem item = new AlbumItem(url, null);
                list.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    private void initData() {
        mPageNumbers = getResources().getInteger(R.integer.page_num);
        list = new ArrayList<>();
    }


    /**
     * The value is the album's full name, matched against the database in onCreate.
     */
    public static void startAction(Context context, String value) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(NAME, value);
        context.startActivity(intent);
    }
}
