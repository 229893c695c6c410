/*
 * Splash screen that refreshes the stored picture-URL lists of the built-in albums, then opens the
 * home screen. When the second bounce animation ends, processUrl checks the network and either
 * shows the retry panel or sends albums whose lists are stale or short to GetPictureUrlThread.
 * Each success replaces that album's database row; each success or failure advances the progress
 * bar. Once all queued albums have reported, or none needed work, enter_home runs after half a
 * second.
 */
package game.chen.piece;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;

import game.chen.piece.entity.Album;
import game.chen.piece.home.HomeActivity;
import game.chen.piece.network.GetPictureUrlThread;
import game.chen.piece.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity"  ;

    public static Handler mHandler;

    /**
     * Posted with a delay on mainHandler; finish() removes the splash so back does not return to
     * it.
     */
    Runnable enter_home=new Runnable() {
        @Override
        public void run() {
            startAction( HomeActivity.class);
            finish();
       }
    };


    /**
     * Posted once for each queued album that succeeds or fails. Counted on the main thread, so
     * reports from the executor's worker threads are each counted once and only the last one
     * posts enter_home.
     */
    Runnable album_reported=new Runnable() {
        @Override
        public void run() {
            updateNum++;
            np.setProgress(updateNum);

            //更新完成
            if(updateNum>=needGetUrlAlbums.size()){
                // Reached when the report count meets the queued count; with two queued albums,
                // the second report posts enter_home.
                mainHandler.postDelayed( enter_home,500);
            }
        }
    };


    /**
     * Created during construction on the main thread, so runnables posted here run on the main
     * thread whichever thread posts them.
     */
    Handler mainHandler=new Handler();

    private LinearLayout lv_network,lv_loading;

    private NumberProgressBar np;

    //数据
    //需要更新的相册
    private List<String> needGetUrlAlbums;

    private int updateNum;

    //一个相册需要存几张图片
    private int picture_num;

    /**
     * One interval unit in milliseconds: APP_PARAM's interval counts days, so an interval of 3
     * means 259,200,000 ms.
     */
    private static final long UPDATE_UNIT=24*60*60*1000;

    private Map<String,Album> albumMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        needGetUrlAlbums=new ArrayList<>();


        lv_network=findViewById( R.id.lv_network);
        lv_loading=findViewById( R.id.lv_loading);
        np=findViewById( R.id.np);

        //图片动画效果
        ImageView iv1=findViewById( R.id.iv_guide_tip1);
        ImageView iv2=findViewById( R.id.iv_guide_tip2);

        ScaleAnimation sa1= new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        sa1.setDuration(1000);
        sa1.setInterpolator(new BounceInterpolator());
        iv1.startAnimation(sa1);

        ScaleAnimation sa2= new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        sa2.setDuration(1000);
        sa2.setInterpolator(new BounceInterpolator());
        sa2.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation){ }
            @Override public void onAnimationEnd(Animation animation){
                //检测网络
                processUrl();
            }
            @Override
            public void onAnimationRepeat(Animation animation){

            }

        });
        iv2.startAnimation(sa2);

        // Minimum number of URLs an album must hold; read before the animation can end and trigger
        // checkUrlNeedUpdate.
        picture_num=getResources().getInteger( R.integer.page_num);

    }



    public void btnNetwork(View view){
        processUrl();
    }

    /**
     * 开始处理url
     */
    public void processUrl(){

        // Without a network the retry panel replaces the loading panel and progress resets;
        // btnNetwork reruns this same check.
        if(!NetworkUtil.isNetworkAvailable( MyApplication.getContext())){
            Log.d(TAG,"isNetworkAvailable FAIL");

            //网络状态显示
            lv_network.setVisibility(View.VISIBLE);
            lv_loading.setVisibility(View.GONE);

            //进度清零
            np.setProgress(0);

        }else{
            Log.d(TAG,"isNetworkAvailable SUCCESS");


            //网络状态隐藏
            lv_network.setVisibility(View.GONE);
            lv_loading.setVisibility(View.VISIBLE);

            checkUrlNeedUpdate();

        }

    }


    /**
     * 查询需要处理的url
     */
    private void checkUrlNeedUpdate(){

        needGetUrlAlbums.clear();

        List<String> albumNames= Arrays.asList(getResources().getStringArray( R.array.Albums));

        List<Album> albums= Album.findAll( Album.class);

        albumMap=new HashMap<>();

        for (Album album:albums){
            // Every name in R.array.Albums is expected to have a row here; MyApplication.initAlbum
            // seeds one per name.
            if(!album.getName().equals(Constant.ALBUM_PICTURE)){
                albumMap.put(album.getName(),album);
            }
        }

        for (String albumName:albumNames){

            List<String> list=albumMap.get( albumName).getList();

            int interval=MyApplication.APP_PARAM.getInterval();

            // An interval of -1, MyApplication's default, turns off time-based refresh. Otherwise
            // a row at least interval days old is queued, e.g. interval 3 and a 4-day-old row. In
            // both branches a null list or one shorter than picture_num is queued too.
            if(interval!=-1){

                long currentTime= System.currentTimeMillis();

                if(currentTime- albumMap.get( albumName).getCurrentTimeMillis()>=interval*UPDATE_UNIT){

                    needGetUrlAlbums.add(albumName);

                }else{

                    if(list==null||list.size()<picture_num){

                        needGetUrlAlbums.add(albumName);

                    }

                }


            }else{

                if(list==null||list.size()<picture_num){

                    needGetUrlAlbums.add(albumName);

                }

            }

        }

        updateNum=0;

        np.setMax(needGetUrlAlbums.size());

        if(needGetUrlAlbums.size()>0){
            GetPictureUrlThread thread=new GetPictureUrlThread(picture_num,needGetUrlAlbums,new GetPictureUrlThread.ProcessListener() {
                @Override
                public void onSuccess(String name, List<String> urlList) {
                    Log.d(TAG,"name:"+name);
                    for (String url:urlList){
                        Log.d(TAG,"url:"+url);
                    }

                    //删除对应记录
                    Album.deleteAll( Album.class,"name=?", name);

                    // The old row for this name is deleted first, so the fresh list, stamped with
                    // the current time, is the only row the next check reads.
                    Album myAlbum=new Album();
                    myAlbum.setName( name);
                    myAlbum.setCurrentTimeMillis( System.currentTimeMillis());
                    myAlbum.setList( urlList);
                    myAlbum.save();


                    mainHandler.post( album_reported);

                }

                @Override
                public void onFail() {
                    // A failed album keeps its old row and is counted like a success, so the
                    // splash still opens home.
                    Log.d(TAG,"onFail");
                    mainHandler.post( album_reported);
                }
            });
            thread.start();
        }else{
            // Nothing to fetch: the bar is shown full and the home screen opens after the same
            // delay.
            np.setProgress(np.getMax());
            mainHandler.postDelayed( enter_home,500);
        }

    }




}
