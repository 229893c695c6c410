/*
 * Base activity whose onCreate every subclass inherits. It locks the screen to portrait. It then
 * reloads the first settings row and the whole game table from the database into MyApplication's
 * static fields, so each new screen sees current values. It also offers a short-toast helper and a
 * plain explicit-intent launcher.
 */
package game.chen.piece;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import game.chen.piece.entity.AppParam;
import game.chen.piece.entity.Game;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends AppCompatActivity {


    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Log.d("BaseActivity","onCreate");


        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏

        Log.d( "------Activity-----", getPackageName() + "."+ getLocalClassName() );

        //APP参数
        MyApplication.APP_PARAM= AppParam.findAll( AppParam.class).get(0);

        //所有游戏
        List<Game> games= Game.findAll( Game.class);
        // GAMES is rebuilt from scratch on every create; two games with the same URL leave only
        // the later one in the map.
        MyApplication.GAMES=new HashMap<>();
        for (Game game:games){
            MyApplication.GAMES.put(game.getUrl(),game);
        }



    }


    protected void showToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    protected void startAction(Class activity_class){
        Intent intent=new Intent(this,activity_class);
        startActivity(intent);
    }
}
