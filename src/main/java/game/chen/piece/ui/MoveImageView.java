/*
 * A draggable puzzle piece view. Touch events move it across the screen, and a quick tap turns it
 * by 90 degrees when rotation is enabled. On release it snaps to its target endX/endY if it is
 * unrotated and close enough, and, unless it is a corner, if it sits next to a piece that has
 * already snapped. onTouchEvent sends down events to the start state, moves to handleMove and
 * releases to handleUp, which calls endMove to fix the piece and tell the listener. Neighbour
 * checks read the isEnd state of other pieces in the shared MoveImageSet.VIEW_LIST.
 */
package game.chen.piece.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.game.MoveImageSet;
import game.chen.piece.util.DisplayUtil;
import game.chen.piece.util.PieceLocUtil;
import game.chen.piece.util.SoundUtil;

public class MoveImageView extends AppCompatImageView {
    private static final String TAG = "MoveImageView";
    /**
     * Raw screen coordinates of the previous touch event; handleMove adds the change since then to
     * the view's position.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Raw screen coordinates of ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Rotation in degrees, stepped by 90 from 0 through 270; the piece can only snap while this is
     * 0.
     */
    private int rotate;
    /**
     * Snap tolerances and the tap threshold, in pixels; auto_distance applies when the piece-auto
     * option is on, no_auto_distance otherwise.
     */
    private int auto_distance;
    private int no_auto_distance;
    private int click_distance;
    /**
     * Set once the piece has snapped; after that touch events are still consumed but ignored, so
     * the piece cannot be dragged out again.
     */
    private boolean isEnd;
    private boolean isEnableRotate;
    /**
     * Target position in the parent, compared with getX/getY on release and copied to them by
     * endMove.
     */
    private float endX;
    private float endY;
    private int index;
    /**
     * Time of ACTION_DOWN, used to allow tap rotation only for releases within 500 ms.
     */
    private long lastCurrentTimeMillis;
    private boolean isMoveTooShort;
    private EventListener listener;
    public MoveImageView(Context context) {
        this(context, null);
    }

    public MoveImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public MoveImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp values are converted once here; at a density of 2 they give 40, 10 and 6 pixels.
        auto_distance = DisplayUtil.dip2px(context, 20.0F);
        isEnd = false;
        no_auto_distance = DisplayUtil.dip2px(context, 5.0F);
        click_distance = DisplayUtil.dip2px(context, 3.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return of true below consumes the whole gesture even after the piece has snapped, so
        // touches do not reach views underneath.
        if (!isEnd) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");
                    lastCurrentTimeMillis = System.currentTimeMillis();
                    // bringToFront draws the dragged piece above its siblings while it moves.
                    bringToFront();
                    // Raw coordinates are screen based; view-relative coordinates would shift as
                    // the view itself moves under the finger.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    int moveX = Math.abs((int)(event.getRawX()) - downX);
                    int moveY =Math.abs((int)(event.getRawY()) - downY);
                    // Both axes must stay under click_distance: with click_distance 6, a release 4
                    // px right and 2 px down of the down point is a tap, while 7 px on either axis
                    // is not.
                    if(moveX< click_distance && moveY< click_distance) {
                        isMoveTooShort=true;
                    }else{
                        isMoveTooShort=false;
                    }
                    Log.d(TAG, "ACTION_UP"+" moveX:"+moveX+",moveY:"+moveY+",click_distance:"+ click_distance+",isMoveTooShort:"+isMoveTooShort+",downX:"+downX+",downY:"+downY+",event.getRawX():"+event.getRawX()+",event.getRawY():"+event.getRawY());
                    handleUp();
                    break;
                default:
                    break;

            }
        }
        return true;
    }


    private void handleUp() {
        Log.d(TAG, "lastCurrentTimeMillis:"+lastCurrentTimeMillis+",INTERVAL:"+(System.currentTimeMillis() - lastCurrentTimeMillis));
        // Rotation needs all three conditions: rotation enabled, a tap, and less than 500 ms since
        // ACTION_DOWN. Three taps from 0 give 270, and a fourth wraps back to 0, making the piece
        // snappable again.
        if (isEnableRotate && isMoveTooShort && System.currentTimeMillis() - lastCurrentTimeMillis < 500) {
            rotate += 90;
            if (rotate == 360) {
                rotate = 0;
            }
            setRotation(rotate);
        }
        // A rotated piece is never snapped, whatever its position.
        if (rotate == 0) {
            int distance;
            if (MyApplication.APP_PARAM.getPieceAuto()) {
                distance = auto_distance;
            } else {
                distance = no_auto_distance;
            }
            Log.d(TAG, "x:" + getX() + ",y:" + getY() + ",endX:" + getEndX() + ",endY:" + getEndY()+",distance:"+distance);

            // Both axes must be within distance, inclusive. With distance 40, a piece at (130, 95)
            // whose target is (100, 100) is off by 30 and 5, so it passes on to the neighbour
            // checks below.
            if (Math.abs(getEndX() - getX()) <= distance &&
                    Math.abs(getEndY() - getY()) <= distance) {
                // corner pieces snap directly; others need an already placed neighbour
                if (PieceLocUtil.isLeftTop(index) ||
                        PieceLocUtil.isRightTop(index, MoveImageSet.VIEW_NUM) ||
                        PieceLocUtil.isLeftBottom(index, MoveImageSet.VIEW_NUM) ||
                        PieceLocUtil.isRightBottom(index, MoveImageSet.VIEW_NUM)) {
                    endMove();
                } else if (PieceLocUtil.isLeft(index, MoveImageSet.VIEW_NUM)) {
                    if (MoveImageSet.VIEW_LIST.get(PieceLocUtil.getTopIndex(index, MoveImageSet.VIEW_NUM)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getBottomIndex(index, MoveImageSet.VIEW_NUM)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getRightIndex(index)).isEnd()) {
                        endMove();
                    }
                } else if (PieceLocUtil.isRight(index, MoveImageSet.VIEW_NUM)) {
                    if (MoveImageSet.VIEW_LIST.get(PieceLocUtil.getTopIndex(index, MoveImageSet.VIEW_NUM)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getBottomIndex(index, MoveImageSet.VIEW_NUM)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getLeftIndex(index)).isEnd()) {
                        endMove();
                    }
                } else if (PieceLocUtil.isTop(index, MoveImageSet.VIEW_NUM)) {
                    if (MoveImageSet.VIEW_LIST.get(PieceLocUtil.getLeftIndex(index)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getRightIndex(index)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getBottomIndex(index, MoveImageSet.VIEW_NUM)).isEnd()) {
                        endMove();
                    }
                } else if (PieceLocUtil.isBottom(index, MoveImageSet.VIEW_NUM)) {
                    if (MoveImageSet.VIEW_LIST.get(PieceLocUtil.getLeftIndex(index)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getRightIndex(index)).isEnd()
                            || MoveImageSet.VIEW_LIST.get(PieceLocUtil.getTopIndex(index, MoveImageSet.VIEW_NUM)).isEnd()) {
                        endMove();
                    }
                } else {
                    if (MoveImageSet.VIEW_LIST.get(PieceLocUtil.getLeftIndex(index)).isEnd() ||
                            MoveImageSet.VIEW_LIST.get(PieceLocUtil.getRightIndex(index)).isEnd() ||
                            MoveImageSet.VIEW_LIST.get(PieceLocUtil.getTopIndex(index, MoveImageSet.VIEW_NUM)).isEnd() ||
                            MoveImageSet.VIEW_LIST.get(PieceLocUtil.getBottomIndex(index, MoveImageSet.VIEW_NUM)).isEnd()) {
                        endMove();
                    }
                }

            }
        }
    }

    private void endMove() {
        // Moves exactly onto the target, removing the offset the snap distance allowed.
        setX(getEndX());
        setY(getEndY());
        if (MyApplication.APP_PARAM.getPieceTip()) {
            SoundUtil.getInstance().playDing(R.raw.ding);
        }
        // isEnd is set before onEnd runs, so a listener that inspects the pieces already sees this
        // one as placed.
        isEnd = true;
        if (listener != null) {
            listener.onEnd();
        }
    }

    private void handleMove(MotionEvent event) {
        int moveX = (int) event.getRawX() - lastX;
        int moveY = (int) event.getRawY() - lastY;
        // Steps of at most 1 px on both axes are dropped, yet lastX/lastY are still updated below,
        // so these steps are discarded rather than accumulated.
        if (Math.abs(moveX) > 1 || Math.abs(moveY) > 1) {
            int x=(int) getX() + moveX;
            int y=(int) getY() + moveY;
            // Keeps the whole view on screen: with a 1080 px wide screen and a 200 px wide piece,
            // x = 900 becomes 880.
            if (x < 0) {
                x = 0;
            } else if (x > MyApplication.getScreenWidth() - getWidth()) {
                x = MyApplication.getScreenWidth() - getWidth();
            }
            if (y < 0) {
                y = 0;
            } else if (y > MyApplication.getScreenHeight()  - getHeight()) {
                y = MyApplication.getScreenHeight() - getHeight();
            }

            setX(x);
            setY(y);
        }
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isEnableRotate() {
        return isEnableRotate;
    }

    public int getRotate() {
        return rotate;
    }

    public void setEnableRotate(boolean enableRotate) {
        isEnableRotate = enableRotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Marks a piece placed or free without endMove, so no position change, sound or listener call
     * happens.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

    /**
     * Callback run by endMove after a piece has snapped into place.
     */
    public interface EventListener {
        void onEnd();
    }

}
