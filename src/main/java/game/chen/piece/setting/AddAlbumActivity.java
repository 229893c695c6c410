/*
 * Lets the user add a photo album by typing a Chinese display name and an English search name,
 * then fetches picture URLs for it in the background. btnAdd checks the two names against empty,
 * character-set and duplicate rules, builds one combined album name, and hands it to
 * GetPictureUrlThread. When the thread reports success, the album is saved and a message to the
 * handler closes the loading dialog and moves to HomeActivity. The album list is read once in
 * onCreate and reused by every later button press.
 */
package game.chen.piece.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dmax.dialog.SpotsDialog;

import game.chen.piece.BaseActivity;
import game.chen.piece.R;
import game.chen.piece.entity.Album;
import game.chen.piece.home.HomeActivity;
import game.chen.piece.network.GetPictureUrlThread;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddAlbumActivity extends BaseActivity {

    private EditText ed_zh_name;
    private EditText ed_english_name;
    private String album_str;
    private List<Album> list;

    private SpotsDialog dialog;

    /**
     * Built without a Looper argument, so it runs on the thread that created the activity; a
     * worker can post to it to leave this screen. Any message type dismisses the dialog, opens the
     * home screen and finishes.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dialog.dismiss();
            HomeActivity.startAction(mContext);
            finish();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);

        // Not cancelable, so the user cannot dismiss it while the URL fetch is running; only the
        // handler or a failed fetch closes it.
        dialog = new SpotsDialog(mContext, R.style.Custom);
        dialog.setCancelable(false);

        ed_zh_name = findViewById(R.id.ed_zh_name);
        ed_english_name = findViewById(R.id.ed_english_name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ed_zh_name.setHint("请输入中文名称-主页显示");
        ed_english_name.setHint("请输入英文名称-网络搜索图片");

        // Snapshot of stored albums taken once; albums saved after this point are not in it and
        // are caught only by the database count below.
        list = Album.findAll(Album.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return true;
    }

    public static void startAction(Context context){
        Intent intent = new Intent(context,AddAlbumActivity.class);
        context.startActivity(intent);
    }

    /**
     * Click handler for the add button. Each failed check shows a toast and returns early, so no
     * fetch starts unless every check passes.
     */
    public void btnAdd(View view){
        String zh = ed_zh_name.getText().toString();
        String english = ed_english_name.getText().toString();

        if(zh.equals("") || english.equals("")){
            showToast("中文名或英文名不能为空");
            hideKeyboard(view);
            return;
        }

        if(!isAllCharEnglish(english)){
            showToast("英文名必须是纯英文");
            hideKeyboard(view);
            return;
        }
        if(!isAllCharChinese(zh)){
            showToast("中文名必须是纯中文");
            return;
        }

        // Substring test against both raw inputs, so a short name like "cat" is rejected if any
        // stored name contains it. Spaces in the English input are not yet turned into "+", so the
        // exact-name query below covers names that differ only in that way.
        for(Album album:list){
            if(album.getName().contains(english) || album.getName().contains(zh)){
                showToast("该相册已存在");
                hideKeyboard(view);
                return;
            }
        }

        hideKeyboard(view);

        // Stored form is Chinese name, hyphen, English name with spaces turned into "+"; for
        // example an English input of "cute cat" ends in "-cute+cat".
        album_str = zh+"-"+english.replace(" ", "+");
        Log.d("AddAlbumActivity", album_str);

        // search UrlDatabase
        int count = Album.where("name = ?",album_str).count(Album.class);
        if (count >= 1) {
            Log.d("AddAlbumActivity", "UrlDatabase find it");
            showToast("该相册已存在");
        } else {

            dialog.show();

            // load
            List<String> typeList = new ArrayList<>();
            typeList.add(album_str);
            // Page count comes from the integer resource page_num and is passed straight to the
            // thread.
            int pageSize = getResources().getInteger(R.integer.page_num);
            GetPictureUrlThread thread = new GetPictureUrlThread(pageSize,
                    typeList, new GetPictureUrlThread.ProcessListener() {
                        @Override
                        public void onSuccess(String name, List<String> list) {

                            Log.d("AddAlbumActivity", ("------" + name + "------"));

                            Album album = new Album();
                            album.setName(name);
                            album.setCurrentTimeMillis(System.currentTimeMillis());

                            album.setList(list);
                            album.save();

                            // Hands control to the handler so the dialog, navigation and finish
                            // run there.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFail() {
                            // Called on a worker thread: the toast and the dialog belong to the UI
                            // thread, so the user can try again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast("图片URL加载失败");
                                }
                            });
                        }
                    });
            thread.start();
        }

    }

    /**
     * Accepts only characters in the range U+4E00 to U+9FA5; digits, spaces or Latin letters make
     * it fail.
     */
    private boolean isAllCharChinese(String str) {
        return Pattern.compile("^[\u4E00-\u9FA5]+$").matcher(str).matches();
    }

    /**
     * Spaces are stripped before matching, so "cute cat" passes but an input of only spaces fails
     * because the pattern needs at least one letter.
     */
    private boolean isAllCharEnglish(String str) {
        return Pattern.compile("^[a-zA-Z]+$").matcher(str.replace(" ","")).matches();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null!=imm){
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
}
