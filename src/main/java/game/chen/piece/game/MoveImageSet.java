/*
 * Static registry shared by GameActivity and its piece views: the views by index and their
 * expected count, with loops over indexes 0 to VIEW_NUM minus one.
 */
package game.chen.piece.game;

import android.util.Log;
import android.view.View;

import game.chen.piece.ui.MoveImageView;

import java.util.Map;

/**
 * 保存游戏主界面所有动态显示的拼图块
 */

public class MoveImageSet {
    //存储所有拼图块
    public static Map<Integer, MoveImageView> VIEW_LIST;

    //拼图总数
    public static int VIEW_NUM;

    //判断所有数据是否已经完成拼图
    public static boolean isAllEnd() {
        // With VIEW_NUM at zero this returns true; otherwise every index must have a view in
        // VIEW_LIST.
        boolean isEnd = true;
        for (int i = 0; i < VIEW_NUM; i++) {
            if (!VIEW_LIST.get(i).isEnd()) {
                isEnd = false;
                break;
            }
        }
        Log.d("isAllEnd", isEnd + "");
        return isEnd;
    }

    public static void allInvisible() {
        for (int i = 0; i < VIEW_NUM; i++) {
            VIEW_LIST.get(i).setVisibility(View.INVISIBLE);
        }
    }
}
