/*
 * An image view that draws its bitmap scaled to the view inside a rounded border and overlays
 * puzzle piece outlines. onLayout or setSpans computes PieceSplit values for the view size and
 * span count with PiecePathUtil, and genPath turns them into Paths that onDraw strokes.
 * setOutSetPieceSplitList instead supplies splits that are used once, on the next layout. Each
 * draw ends by calling the finish listener.
 */
package game.chen.piece.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import game.chen.piece.R;
import game.chen.piece.album.PiecePool;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.util.BitmapUtil;
import game.chen.piece.util.PiecePathUtil;

import java.util.ArrayList;
import java.util.List;

public class PieceImageView extends AppCompatImageView {
    private static final String TAG = "PieceImageView";

    private Context mContext;
    private Paint mBorderPaint;
    private Paint mBitmapPaint;
    private Paint mSplitPaint;
    private int border_width;
    private int split_width;
    private int border_color;
    private int corner_radius;
    /**
     * Piece count passed to PiecePathUtil.mathPath; it defaults to 4 and also picks the outline
     * stroke width in setSpans.
     */
    private int mSpans = 4;
    private List<PieceSplit> mPieceSplitList;
    /**
     * Externally supplied splits waiting for the next layout; onLayout uses them once and clears
     * the field, so later layouts compute from mSpans again.
     */
    private List<PieceSplit> mOutSetPieceSplitList;
    private List<Path> mPathList;
    private FinishListener finishListener;

    public PieceImageView(Context context) {
        this(context, null);
    }

    public PieceImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieceImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPathList = new ArrayList<>();
        mBitmapPaint = new Paint();
        mBorderPaint = new Paint();
        mSplitPaint = new Paint();
        // Missing attributes give a 1 px border and a 4 px corner radius, because getDimension
        // returns its default unconverted.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PieceImageView);
        // styleable indices: 0 border color, 1 border width, 2 corner radius
        border_width = (int) ta.getDimension(1, 1.0F);
        border_color = ta.getColor(0, mContext.getResources().getColor(R.color.gray_white));
        corner_radius = (int) ta.getDimension(2, 4.0F);
        ta.recycle();
        // Outline stroke starts equal to the border width; setSpans narrows it for large span
        // counts.
        split_width = border_width;
    }

    /**
     * 设置外部传入的切片列表数据
     *
     * @param pieceSplitList
     */
    public void setOutSetPieceSplitList(List<PieceSplit> pieceSplitList) {
        mOutSetPieceSplitList = pieceSplitList;
        // requestLayout is what makes the supplied list take effect, because paths from it are
        // built in onLayout.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOutSetPieceSplitList != null) {
            genPath(mOutSetPieceSplitList);
            mOutSetPieceSplitList = null;
        } else {
            // Paths are computed on the first layout, because width and height are only known
            // here. They are recomputed when the path count no longer matches mSpans or the size
            // changed, so a layout with unchanged spans and size reuses the existing paths.
            if (mPathList.size() == 0) {
                mPieceSplitList = PiecePathUtil.mathPath(getWidth(), getHeight(), mSpans);
                genPath(mPieceSplitList);
            } else if (mPathList.size() != mSpans || changed) {
                mPieceSplitList = PiecePathUtil.mathPath(getWidth(), getHeight(), mSpans);
                genPath(mPieceSplitList);
            }
            Log.d(TAG, "onLayout");
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        // 获取在XML布局中该组件/控件设置的图片
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // The drawable must be a BitmapDrawable, or the cast above throws; with no drawable,
        // nothing is drawn, not even the outlines, and the finish callback does not run.
        if (drawable == null) {
            Log.d(TAG, "drawable == null");
            return;
        }
        Bitmap source = drawable.getBitmap();

        // 按控件的长宽处理图片
        Bitmap squaredBitmap = BitmapUtil.getBitmap(source, getWidth(), getHeight());
        // 图片宽度
        int width = getWidth();
        // 图片高度
        int height = getHeight();
        // The bitmap is resized to the view on each draw and used as a shader, so drawRoundRect
        // paints it clipped to the rounded corners; CLAMP repeats edge pixels if the bitmap is
        // smaller than the rectangle.
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        // 构建着色器
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(shader);
        mBitmapPaint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, corner_radius, corner_radius, mBitmapPaint);
        mBorderPaint.setStrokeWidth(border_width);
        mBorderPaint.setColor(border_color);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        // The stroke is centred on the rectangle edge, so half the border width falls outside the
        // view bounds.
        canvas.drawRoundRect(rectF, corner_radius, corner_radius, mBorderPaint);


        mSplitPaint.setColor(border_color);
        mSplitPaint.setStyle(Paint.Style.STROKE);
        mSplitPaint.setAntiAlias(true);
        mSplitPaint.setStrokeWidth(split_width);
        // Outlines are stroked over the image and border in the border colour with split_width.
        for (Path path : mPathList) {
            canvas.drawPath(path, mSplitPaint);
        }
        // This runs on every draw, not only the first, so the listener must tolerate repeated
        // calls.
        if (finishListener != null) {
            finishListener.onFinish();
        }
        Log.d(TAG, "onDraw");
    }

    public void setSpans(int spans) {
        mSpans = spans;
        // With border_width 3, 48 spans keep 3, 50 spans use 3 / 2 = 1, and 64 or more use 1; the
        // middle band falls back to 1 when halving gives 0, as with border_width 1.
        if (mSpans < 49) {
            split_width = border_width;
        } else if (mSpans < 64) {
            split_width = border_width / 2 != 0 ? border_width / 2 : 1;
        } else {
            split_width = 1;
        }
        // Paths are built right away from the current size. If this runs before layout, width and
        // height are 0, and the first layout rebuilds the paths at the laid-out size.
        mPieceSplitList = PiecePathUtil.mathPath(getWidth(), getHeight(), mSpans);
        genPath(mPieceSplitList);
        Log.d(TAG, "setSpans");
        requestLayout();
    }

    /**
     * 获取当前自己的图片切片列表数据
     *
     * @return
     */
    public List<PieceSplit> getPieceSplit() {
        // Null until paths have been computed from mSpans; a list supplied through
        // setOutSetPieceSplitList is not stored here.
        return mPieceSplitList;
    }

    private void genPath(List<PieceSplit> list) {
        long begin = System.currentTimeMillis();
        //回收之前的复用单例
        PiecePool.getInstance().reset();
        // Clearing first keeps one path per split, which onLayout relies on when it compares the
        // path count with mSpans.
        mPathList.clear();
        for (PieceSplit pieceSplit : list) {
            mPathList.add(PiecePathUtil.getPath(pieceSplit));
        }
        Log.d("ms", "ms11:" + (System.currentTimeMillis() - begin));
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }

}
