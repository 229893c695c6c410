/*
 * Runs one jigsaw round for a single image url. onCreate takes the piece geometry from the Intent,
 * or from pieces stored for that url, together with any saved positions. Once layout is done it
 * fetches the bitmap, cuts it into pieces on a background thread, and adds one draggable view per
 * piece on the UI thread. The views live in MoveImageSet's static map, keyed by index, and each
 * piece's end callback checks whether the puzzle is solved. saveData stores either a finished Game
 * or the paused positions, then reloads the game cache and broadcasts a UI update.
 */
package game.chen.piece.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dmax.dialog.SpotsDialog;

import org.litepal.crud.DataSupport;

import game.chen.piece.BaseActivity;
import game.chen.piece.Constant;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.Album;
import game.chen.piece.entity.CurrentInfo;
import game.chen.piece.entity.Game;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.entity.PieceSplitList;
import game.chen.piece.network.ImageDownloader;
import game.chen.piece.ui.MoveImageView;
import game.chen.piece.ui.PieceSplitImageView;
import game.chen.piece.ui.ScaleFrameLayout;
import game.chen.piece.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏开始启动的游戏界面
 * 1. 加载图片完成开始裁剪
 * 2. 开启一个线程运行裁剪
 * 3. 将裁剪好的块加载完成
 * 4. 设置原图不可见
 */
public class GameActivity extends BaseActivity {

    private static final String TAG = "GameActivity";
    //原图大小，方便相信按比例裁剪
    private ScaleFrameLayout sfl;
    //该相册中的一张图片
    private static String url;
    //显示原图的预览图片
    private ImageView iv_view_image;
    //游戏正真开始的画面（分割块之间还没有空间间隙）
    private PieceSplitImageView iv_game_main;
    //游戏结束后显示的完整图片
    private ImageView iv_end;
    //游戏进行的主界面添加拼图块时的父容器
    private RelativeLayout rl_parent;
    //相册名称，保存更新 Album 数据库时使用该
    private String album_name;
    //拼图块是否可以旋转
    private boolean isRotate;
    //所有拼图块的分割信息
    private PieceSplitList pieceSplitList;
    //完成拼图时提示的文字
    private TextView tv_success_tip;
    //加载时显示的等待对话框
    private SpotsDialog dialog;

    //是否从暂停的游戏恢复
    private boolean isPauseStart = false;
    //存储从数据库中取出的暂停未完成的块信息
    List<PieceSplit> mPieceSplits;
    //存储从数据库中取出的暂停时未完成的携带的每个块的xy坐标信息
    List<CurrentInfo> mCurrentInfos;
    //将数据库中每个 CurrentInfo 数据转换为 map 格式，方便按 index 查找
    private Map<Integer, CurrentInfo> currentInfoMap;

    /**
     * The spinner cannot be cancelled and is dismissed only by handleBitmap, after every piece has
     * been added. The piece count fixed here becomes MoveImageSet.VIEW_NUM, which isAllEnd and
     * saveData loop over.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        dialog = new SpotsDialog(mContext, R.style.Custom_piece);
        dialog.setCancelable(false);
        dialog.show();

        currentInfoMap = new HashMap<>();
        iv_game_main = findViewById(R.id.iv_game_main);
        iv_view_image = findViewById(R.id.iv_view_image);
        sfl = findViewById(R.id.sfl);
        rl_parent = findViewById(R.id.rl_parent);
        iv_end = findViewById(R.id.iv_end);
        tv_success_tip = findViewById(R.id.tv_success_tip);

        Intent intent = getIntent();
        // Without an Intent nothing is loaded and the spinner stays on screen.
        if (intent != null) {
            isRotate = intent.getBooleanExtra("isRotate", false);
            //从源数据中获取所有信息来拼装数据
            url = intent.getStringExtra("url");
            pieceSplitList = (PieceSplitList) intent.getSerializableExtra("list");
            List<Album> albums = Album.findAll(Album.class);
            // Takes the first album whose url list contains this url; if none does, album_name
            // stays null for the later updates by name.
            for (Album album : albums) {
                if (album.getList().contains(url)) {
                    album_name = album.getName();
                    break;
                }
            }
            // Stored pieces and positions are read even on a fresh start, because saveData checks
            // these lists before deleting rows.
            mPieceSplits = DataSupport.where("url=?", url).find(PieceSplit.class);
            mCurrentInfos = DataSupport.where("url=?", url).find(CurrentInfo.class);
            // If two stored positions share an index, the one read last wins.
            for (CurrentInfo currentInfo : mCurrentInfos) {
                currentInfoMap.put(currentInfo.getIndex(), currentInfo);
            }

            //没有传入 pieceSplitList 时使用数据库中存储的数据填补
            if (pieceSplitList == null) {
                //说明可能是暂停未开始游戏
                pieceSplitList = new PieceSplitList(mPieceSplits);
                // A null list means a resumed game: pieces go straight to their saved coordinates
                // instead of animating out from the solved layout.
                isPauseStart = true;
            }

            if (pieceSplitList.getList() == null) {
                //说明可能是暂停未开启游戏
                pieceSplitList.setList(mPieceSplits);
                isPauseStart = true;
            }

            // The shared registry is reset on every launch; addView fills it, and saveData returns
            // early until it holds VIEW_NUM views.
            MoveImageSet.VIEW_LIST = new HashMap<>();
            MoveImageSet.VIEW_NUM = pieceSplitList.getList().size(); //获取块数布局
            iv_game_main.setList(pieceSplitList.getList());
            // Posting to sfl defers loading until after layout, so the width and height used for
            // decoding and clipping have been measured.
            sfl.post(new Runnable() {
                @Override
                public void run() {
                    setImageView();
                }
            });
        }

    }

    /**
     * On a cache hit, a resumed game hides iv_game_main at once, while a fresh start shows the
     * whole picture there until handleBitmap hides it. On a miss, only handleBitmap runs, from the
     * downloader callback, so iv_view_image gets no bitmap.
     */
    private void setImageView() {
        //先判断一下 imageloader 缓存中有没有该图片，若有则不必再次请求，若没有请求图片
        //当 getBitmapCache 成功后就不需要进入下面的 loadImage 方法了
        final ImageDownloader downloader = new ImageDownloader(this);
        Bitmap bitmap = downloader.getBitmapCache(url);
        if (bitmap != null) {
            Log.d(TAG, "getBitmapCache OK");
            if (isPauseStart) {
                iv_game_main.setVisibility(View.GONE);
            } else {
                iv_game_main.setImageBitmap(bitmap);
            }
            iv_view_image.setImageBitmap(bitmap);
            handleBitmap(bitmap);
        } else {
            downloader.loadImage(url, sfl.getWidth(), sfl.getHeight(), new ImageDownloader.AsyncImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    Log.d(TAG, "loadImage OK");
                    handleBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Scaling and clipping run on a new thread; views are changed only inside the runOnUiThread
     * block.
     */
    private void handleBitmap(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "width:" + sfl.getWidth() + ",height:" + sfl.getHeight());
                final Bitmap source = BitmapUtil.getBitmap(bitmap, sfl.getWidth(), sfl.getHeight()); //将图片拉伸到大小正常的情况
                //单个拼图快大小的正确值等于此
                float unit = (pieceSplitList.getList().get(0).getRight() - pieceSplitList.getList().get(0).getLeft()) / 3;
                float unit_element = unit / 5;
                float unit_width = unit * 2 / 3;
                final List<ClipPieceBitmap> pieceBitmaps = BitmapUtil.clipBitmap(mContext, source, pieceSplitList.getList(),
                        sfl.getX(), sfl.getY(), unit_element + unit_width);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ClipPieceBitmap clipPieceBitmap : pieceBitmaps) {
                            addView(clipPieceBitmap);
                        }

                        // With all pieces added, the full preview is hidden, and the finished
                        // picture is loaded but kept hidden until the puzzle is solved.
                        iv_game_main.setVisibility(View.GONE);
                        iv_end.setImageBitmap(source);
                        iv_end.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }


    /**
     * The clip's x and y are the piece's solved position and become its endX and endY. A fresh
     * start puts the piece there, then animates x, then y, then the angle (with rotation on)
     * toward the clip's target values; setDuration gives each step 500 ms.
     */
    private void addView(ClipPieceBitmap clipPieceBitmap) {
        MoveImageView iv_puzzle = new MoveImageView(mContext);
        iv_puzzle.setImageBitmap(clipPieceBitmap.getBitmap());
        if (isPauseStart) {
            // Resuming requires a saved position for every piece index in currentInfoMap.
            iv_puzzle.setX(currentInfoMap.get(clipPieceBitmap.getIndex()).getX());
            iv_puzzle.setY(currentInfoMap.get(clipPieceBitmap.getIndex()).getY());
            iv_puzzle.setEnableRotate(isRotate);
            if (isRotate) {
                iv_puzzle.setRotate(currentInfoMap.get(clipPieceBitmap.getIndex()).getDegree());
                iv_puzzle.setRotation(iv_puzzle.getRotate());
            }

            // Coordinates are compared exactly, so a saved 120.0 against a solved 120.0 counts as
            // placed, while 120.01 does not; the angle must also be 0.
            if (currentInfoMap.get(clipPieceBitmap.getIndex()).getX() == clipPieceBitmap.getX() &&
                    currentInfoMap.get(clipPieceBitmap.getIndex()).getY() == clipPieceBitmap.getY() &&
                    currentInfoMap.get(clipPieceBitmap.getIndex()).getDegree() == 0) {
                //设置该图为已完成位置
                iv_puzzle.setEnd(true);
            }

        } else {
            iv_puzzle.setX(clipPieceBitmap.getX());
            iv_puzzle.setY(clipPieceBitmap.getY());
            iv_puzzle.setEnableRotate(isRotate);
            // Only the target angle is stored here; the rotation animator below turns the view
            // from 0 to it.
            if (isRotate)
                iv_puzzle.setRotate(clipPieceBitmap.getRotate());

        }
        iv_puzzle.setEndX(clipPieceBitmap.getX());
        iv_puzzle.setEndY(clipPieceBitmap.getY());
        iv_puzzle.setIndex(clipPieceBitmap.getIndex());
        // Every piece calls onEnd, but only a call that finds all pieces ended finishes the round.
        // That call saves the win, hides the pieces, shows the full picture, fades the tip over 3
        // seconds and then closes the screen.
        iv_puzzle.setListener(new MoveImageView.EventListener() {
            @Override
            public void onEnd() {
                //判断是否全部拼图都完整了
                if (MoveImageSet.isAllEnd()) {
                    //OVER
                    saveData();
                    MoveImageSet.allInvisible();
                    iv_end.setVisibility(View.VISIBLE);
                    tv_success_tip.setVisibility(View.VISIBLE);
                    ObjectAnimator oa_success_alpha = ObjectAnimator.ofFloat(tv_success_tip, "alpha", 1F, 0.5F, 0.9F);
                    oa_success_alpha.setDuration(3000);
                    oa_success_alpha.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            finish();
                        }
                    });
                    oa_success_alpha.start();
                }
            }
        });
        if (!isPauseStart) {
            AnimatorSet as = new AnimatorSet();
            ObjectAnimator mAnimX = ObjectAnimator.ofFloat(iv_puzzle, "x", clipPieceBitmap.getX(), clipPieceBitmap.getAnimX());
            ObjectAnimator mAnimY = ObjectAnimator.ofFloat(iv_puzzle, "y", clipPieceBitmap.getY(), clipPieceBitmap.getAnimY());
            if (isRotate) {
                ObjectAnimator mRotate = ObjectAnimator.ofFloat(iv_puzzle, "rotation", 0, clipPieceBitmap.getRotate());
                as.playSequentially(mAnimX, mAnimY, mRotate);
            } else {
                as.playSequentially(mAnimX, mAnimY);
            }
            as.setDuration(500);
            as.start();
        }

        // isAllEnd and saveData read VIEW_LIST by index from 0 to VIEW_NUM minus one, so piece
        // indexes must fill that range.
        rl_parent.addView(iv_puzzle);

        //add MoveImageView to MoveImageSet
        MoveImageSet.VIEW_LIST.put(iv_puzzle.getIndex(), iv_puzzle);
    }

    /**
     * A null list gives a wrapper with a null list, so onCreate falls back to the pieces stored
     * for this url.
     */
    public static void startAction(Context context, String url, List<PieceSplit> list, boolean isRotate) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("list", new PieceSplitList(list));
        intent.putExtra("isRotate", isRotate);
        context.startActivity(intent);
    }

    /**
     * Saves on every stop, so a save also follows a back press and a finished round; after a win
     * the completed branch simply runs again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        saveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Chooses a branch with isAllEnd. A solved puzzle writes a Game with STATUS_OK and deletes the
     * stored positions and pieces. Any other state marks the album and the Game as PAUSE and
     * replaces every stored piece and position for the url with the current ones. Both branches
     * end by rebuilding MyApplication.GAMES from the database and broadcasting ACTION_UPDATE_UI.
     */
    private void saveData() {
        // A stop while the picture still loads finds pieces missing: nothing is saved then, and
        // the stored game stays as it was.
        if (MoveImageSet.VIEW_LIST.size() < MoveImageSet.VIEW_NUM) {
            return;
        }
        if (MoveImageSet.isAllEnd()) {
            Game game = new Game();
            game.setUrl(url);
            game.setName(album_name);
            game.setRotate(isRotate);
            game.setSpan_num(pieceSplitList.getList().size());
            game.setStatus(Constant.STATUS_OK);
            // The in-memory GAMES map, not a database lookup, decides between updating the
            // existing row and inserting a new one.
            if (MyApplication.GAMES.containsKey(url)) {
                game.updateAll("url = ?", url);
            } else {
                game.save();
            }
            // Stored positions are deleted whenever the current list is non-empty, but stored
            // pieces only if some were loaded at start.
            if (pieceSplitList.getList() != null && pieceSplitList.getList().size() > 0) {
                DataSupport.deleteAll(CurrentInfo.class, "url=?", url);
            }
            if (mPieceSplits != null && mPieceSplits.size() > 0) {
                DataSupport.deleteAll(PieceSplit.class, "url=?", url);
            }
            // The Game just saved is OK, so only other paused images under this album name keep
            // the album at PAUSE.
            List<Game> gameList = DataSupport.where("name=? and status=?", album_name, Constant.STATUS_PAUSE).find(Game.class);
            Log.d(TAG, "game size:" + gameList.size());
            // updateAll with a fresh Album changes the status of every row that has this name.
            Album album = new Album();
            //判断还有没有已经暂停的游戏，若有则相册继续为暂停状态，反之为完成状态
            if (gameList != null && gameList.size() == 0) {
                album.setStatus(Constant.STATUS_OK);
                Log.d(TAG, "STATUS_OK");
            } else {
                album.setStatus(Constant.STATUS_PAUSE);
                Log.d(TAG, "STATUS_OK");
            }
            album.updateAll("name=?", album_name);
        } else {
            Album album = new Album();
            album.setStatus(Constant.STATUS_PAUSE);
            album.updateAll("name=?", album_name);
            Game game = new Game();
            game.setName(album_name);
            game.setUrl(url);
            game.setRotate(isRotate);
            game.setSpan_num(pieceSplitList.getList().size());
            game.setStatus(Constant.STATUS_PAUSE);
            if (MyApplication.GAMES.containsKey(url)) {
                game.updateAll("url = ?", url);
            } else {
                game.save();
            }
            MyApplication.GAMES.put(game.getUrl(), game);

            /*
             *   1. 删除原坐标
             *   2. 存储新坐标
             */

            if (pieceSplitList.getList() != null && pieceSplitList.getList().size() > 0)
                DataSupport.deleteAll(PieceSplit.class, "url=?", url);
            // Stored positions are deleted only if some were loaded at start, but stored pieces
            // whenever the current list is non-empty; both are then written again in full.
            if (mCurrentInfos != null && mCurrentInfos.size() > 0)
                DataSupport.deleteAll(CurrentInfo.class, "url=?", url);

            List<CurrentInfo> currentInfos = new ArrayList<>();
            for (int i = 0; i < MoveImageSet.VIEW_NUM; i++) {
                // Reads keys 0 to VIEW_NUM minus one, all there once every piece is added.
                MoveImageView moveImageView = MoveImageSet.VIEW_LIST.get(i);
                CurrentInfo info = new CurrentInfo();
                info.setDegree(moveImageView.getRotate());
                info.setIndex(moveImageView.getIndex());
                info.setX(moveImageView.getX());
                info.setY(moveImageView.getY());
                info.setUrl(url);
                currentInfos.add(info);
            }
            DataSupport.saveAll(currentInfos);

            List<PieceSplit> saveDataList = new ArrayList<>();
            for (PieceSplit pieceSplit : pieceSplitList.getList()) {
                // Saves copies rather than the originals; the copy constructor drops id, so each
                // copy is saved as a new row carrying this url.
                PieceSplit split = new PieceSplit(pieceSplit);
                split.setUrl(url);
                saveDataList.add(split);
            }
            DataSupport.saveAll(saveDataList);
        }

        Log.d(TAG, "UPDATE DATA");
        // Both branches reload GAMES from the database, so the map matches what was just written.
        List<Game> list = Game.findAll(Game.class);
        MyApplication.GAMES = new HashMap<>();
        for (Game game : list) {
            MyApplication.GAMES.put(game.getUrl(), game);
        }
        sendBroadcast(new Intent(Constant.ACTION_UPDATE_UI));
    }

    //back key
    @Override
    public void onBackPressed() {
        // Back is ignored once every piece is placed, so the closing animation can end the screen
        // itself. Otherwise the screen finishes, progress is saved, and OverGameActivity starts
        // for this url.
        if (!MoveImageSet.isAllEnd()) {
            super.onBackPressed();
            saveData();
            OverGameActivity.startAction(mContext, url);
        }
    }

}
