/*
 * Runs the home grid: two fixed entries, for picking your own picture and for settings, followed
 * by one tile per stored album, with the Constant.ALBUM_PICTURE album ahead of the others. Album
 * rows are read into the tile list and a name-to-album map on create and again on each resume, so
 * returning from another screen shows changes. Tapping a tile opens the image picker, settings or
 * that album. A picked image is added to the ALBUM_PICTURE album, which is created on first use,
 * and is then shown full size.
 */
package game.chen.piece.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import game.chen.piece.BaseActivity;
import game.chen.piece.Constant;
import game.chen.piece.R;
import game.chen.piece.adapter.HomeAdapter;
import game.chen.piece.album.AlbumActivity;
import game.chen.piece.album.PictureBigActivity;
import game.chen.piece.entity.Album;
import game.chen.piece.setting.SettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {
    private List<HomeItem> mHomeItemList;
    private HomeAdapter mAdapter;
    /**
     * Maps album name to the row last loaded; onActivityResult uses it to choose between creating
     * and updating the picture album.
     */
    private Map<String ,Album> albumMap;
    /**
     * Holds the last picker result and is passed back to the picker as the IMAGES extra on the
     * next launch.
     */
    ArrayList<ImageItem> images = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            // Request code 100 matches the picker launch in onSelected; only the first selected
            // image is used.
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                Log.d("HomeActivity","selected:"+images.get(0).path);
                // This map still holds the albums from the last onCreate or onResume, because
                // onActivityResult runs before onResume refreshes it.
                if(!albumMap.containsKey(Constant.ALBUM_PICTURE)){
                    List<String> urls = new ArrayList<>();
                    urls.add(images.get(0).path);
                    Album album = new Album();
                    album.setName(Constant.ALBUM_PICTURE);
                    album.setCurrentTimeMillis(System.currentTimeMillis());
                    album.setList(urls);
                    album.save();
                }else {
                    // The loaded list is extended and written back, so earlier paths are kept; a
                    // path already present gets a toast and the full-size screen is not opened.
                    List<String> urls = albumMap.get(Constant.ALBUM_PICTURE).getList();
                    if(urls.contains(images.get(0).path)){
                        Toast.makeText(HomeActivity.this,"该图片已经被选择",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    urls.add(images.get(0).path);
                    // This new Album is given only the list and the timestamp, and is written to
                    // the row named ALBUM_PICTURE.
                    Album album = new Album();
                    album.setCurrentTimeMillis(System.currentTimeMillis());
                    album.setList(urls);
                    album.updateAll("name = ?",Constant.ALBUM_PICTURE);
                }
                PictureBigActivity.startAction(this, images.get(0).path);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initData must run before the adapter is built, because the adapter receives
        // mHomeItemList, which onResume later clears and refills in place.
        initData();
        RecyclerView recycler_home = findViewById(R.id.recycler_home);
        recycler_home.setLayoutManager(new GridLayoutManager(HomeActivity.this, 2));
        mAdapter = new HomeAdapter(this, recycler_home, mHomeItemList, new HomeAdapter.SelectedItemListener() {
            @Override
            public void onSelected(String name) {
                // The two fixed names are checked first; any other tile name is treated as an
                // album name.
                if(name.equals(Constant.YOUR_PICTURE)){
                    Intent intent = new Intent(HomeActivity.this, ImageGridActivity.class);
                    intent.putExtra("IMAGES", images);
                    startActivityForResult(intent, 100);
                }else if(name.equals(Constant.SETTING)){
                    SettingActivity.startAction(mContext);
                }
                else{
                    AlbumActivity.startAction(HomeActivity.this, name);
                }
            }
        });
        recycler_home.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the same list object the adapter holds instead of replacing it, so
        // notifyDataSetChanged sees the new contents.
        albumMap.clear();
        mHomeItemList.clear();
        mHomeItemList.add(new HomeItem(Constant.YOUR_PICTURE, "", 1, R.drawable.select_album,null));
        mHomeItemList.add(new HomeItem(Constant.SETTING, "", 1, R.drawable.setting,null));
        List<Album> allAlbum = Album.findAll(Album.class);
        if(allAlbum!=null&&allAlbum.size()>0){
            // The two passes put ALBUM_PICTURE first among the albums, then the rest in query
            // order. Each album needs at least one image, since its first path becomes the tile
            // image.
            for(Album album:allAlbum){
                if(album.getName().equals(Constant.ALBUM_PICTURE)){
                    HomeItem item = new HomeItem(album.getName(), album.getList().get(0), 2, 0,album.getStatus());
                    mHomeItemList.add(item);
                    albumMap.put(album.getName(), album);
                }
            }
            for(Album album:allAlbum){
                if(!album.getName().equals(Constant.ALBUM_PICTURE)){
                    HomeItem item = new HomeItem(album.getName(), album.getList().get(0), 2, 0,album.getStatus());
                    mHomeItemList.add(item);
                    albumMap.put(album.getName(), album);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the same content as onResume, but also creates the list and map that the adapter and
     * the result handler depend on.
     */
    private void initData() {
        albumMap = new HashMap<>();
        mHomeItemList = new ArrayList<>();
        mHomeItemList.add(new HomeItem(Constant.YOUR_PICTURE, "", 1, R.drawable.select_album,null));
        mHomeItemList.add(new HomeItem(Constant.SETTING, "", 1, R.drawable.setting,null));
        List<Album> allAlbum = Album.findAll(Album.class);
        if(allAlbum!=null&&allAlbum.size()>0){
            for(Album album:allAlbum){
                if(album.getName().equals(Constant.ALBUM_PICTURE)){
                    HomeItem item = new HomeItem(album.getName(), album.getList().get(0), 2, 0,album.getStatus());
                    mHomeItemList.add(item);
                    albumMap.put(album.getName(), album);
                }
            }
            for(Album album:allAlbum){
                if(!album.getName().equals(Constant.ALBUM_PICTURE)){
                    HomeItem item = new HomeItem(album.getName(), album.getList().get(0), 2, 0,album.getStatus());
                    mHomeItemList.add(item);
                    albumMap.put(album.getName(), album);
                }
            }
        }

    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

}
