/*
 * Process-wide setup that runs before any activity. It caches the application context and screen
 * size and configures the single-image square-crop picker. It then initializes LitePal, creates a
 * five-thread pool, and seeds the default settings and album rows. The static fields here are the
 * shared state that BaseActivity and MainActivity read and write.
 */
package game.chen.piece;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import game.chen.piece.album.PiecePool;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.AppParam;
import game.chen.piece.entity.Game;
import game.chen.piece.util.SPUtil;
import game.chen.piece.util.ScreenUtil;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class MyApplication extends Application {

    private static Context mContext;
    public static Executor mExecutor;

    private static int mScreenWidth,mScreenHeight;

    private ImagePicker imagePicker;

    //APP参数
    public static AppParam APP_PARAM;

    //所有游戏
    public static Map<String,Game> GAMES;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        PiecePool.getInstance();

        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        mScreenHeight = ScreenUtil.getScreenHeight(mContext);

        //创建单例
        imagePicker=ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(false);//选取单张图片
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//矩形裁剪

        int edgeLength;
        // The crop box and saved image are a square on the shorter screen edge; on a 1080x1920
        // portrait screen both sides are 1080 px.
        if(mScreenHeight>mScreenWidth){
            edgeLength=mScreenWidth;
        }else{
            edgeLength=mScreenHeight;
        }
        imagePicker.setFocusWidth(edgeLength);//裁剪宽度
        imagePicker.setFocusHeight(edgeLength);//裁剪高度

        imagePicker.setOutPutX(edgeLength);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(edgeLength);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);//显示相机
        imagePicker.setCrop(true);//裁剪
        imagePicker.setSaveRectangle(true);//是否按矩形区域保存图片



        // Must run before initAppData, whose database queries depend on it.
        LitePal.initialize( getContext());


        //线程池
        mExecutor = Executors.newFixedThreadPool(5);

        //初始化APP参数
        initAppData();

        // initAlbum runs here once, while the stored FIRST_RUN flag reads false.
        if(!SPUtil.getBoolean( mContext, "FIRST_RUN")){
            initAlbum();
            SPUtil.put(mContext,"FIRST_RUN",true);
        }


    }

    /**
     * Creates the single settings row when the table is empty: time refresh off (-1), with
     * rotation, piece tips and auto pieces on. BaseActivity later reads the first row of this
     * table; the albums are seeded once in onCreate.
     */
    private void initAppData(){

        if(AppParam.count( AppParam.class)<1){
            Log.d( "MyApplication","AppParam count < 1");

            AppParam appParam=new AppParam();
            appParam.setInterval( -1);

            appParam.setRotate( true );
            appParam.setPieceTip( true );
            appParam.setPieceAuto( true );

            appParam.save();

        }

    }


    /**
     * Saves one Album per name in R.array.Albums, all with the same timestamp and no URL list, so
     * MainActivity's short-list test queues each of them for fetching.
     */
    private void initAlbum(){
        long currentTimeMillis= System.currentTimeMillis();
        String[] albums=getContext().getResources().getStringArray(R.array.Albums);
        for (String name:albums){
            Album album=new Album();
            album.setName( name);
            album.setCurrentTimeMillis( currentTimeMillis);
            album.save();
        }



    }


    public static Context getContext(){
        return mContext;
    }

    public static int getScreenWidth(){
        return mScreenWidth;
    }

    public static int getScreenHeight(){
        return mScreenHeight;
    }



}
