/*
 * Draws its bitmap scaled to the view inside a rounded border and strokes piece outlines over it,
 * like PieceImageView but without span handling or layout-driven path computation. Outlines come
 * only from setList, which converts the given PieceSplit values to Paths with PiecePathUtil.
 * onDraw strokes them unscaled, so the splits must already be in this view's pixel coordinates.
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

public class PieceSplitImageView extends AppCompatImageView {
    private static final String TAG = "PieceSplitImageView";

    private Context mContext;
    private Paint mBorderPaint;
    private Paint mBitmapPaint;
    private Paint mSplitPaint;
    private int border_width;
    private int split_width;
    private int border_color;
    private int corner_radius;
    private List<PieceSplit> mPieceSplitList;
    /**
     * Empty until setList runs; until then onDraw shows only the image and border.
     */
    private List<Path> mPathList;

    public PieceSplitImageView(Context context) {
        this(context, null);
    }

    public PieceSplitImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieceSplitImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPathList = new ArrayList<>();
        mBitmapPaint = new Paint();
        mBorderPaint = new Paint();
        mSplitPaint = new Paint();
        // Missing attributes give a 1 px border and a 4 px corner radius, because getDimension
        // returns its default unconverted.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PieceSplitImageView);
        // styleable indices: 0 border color, 1 border width, 2 corner radius
        border_width = (int) ta.getDimension(1, 1.0F);
        border_color = ta.getColor(0, mContext.getResources().getColor(R.color.gray_white));
        corner_radius = (int) ta.getDimension(2, 4.0F);
        ta.recycle();
        split_width = border_width;
    }

    public void setList(List<PieceSplit> list) {
        mPieceSplitList = list;
        // The list must not be null, because genPath iterates it. No invalidate is called, so new
        // outlines appear on the next draw.
        genPath(mPieceSplitList);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        // 获取在XML布局中该组件/控件设置的图片
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // Needs a BitmapDrawable, or the cast above throws; with no drawable, nothing is drawn.
        if (drawable == null) {
            Log.d("PieceImageView", "drawable == null");
            return;
        }
        Bitmap source = drawable.getBitmap();

        // 按控件的长宽处理图片
        Bitmap squaredBitmap = BitmapUtil.getBitmap(source, getWidth(), getHeight());
        // 图片宽度
        int width = getWidth();
        // 图片高度
        int height = getHeight();
        // The bitmap is resized to the view on each draw and painted through a shader clipped to
        // the rounded rectangle, then the border is stroked on its edge.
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
        canvas.drawRoundRect(rectF, corner_radius, corner_radius, mBorderPaint);

        mSplitPaint.setColor(border_color);
        mSplitPaint.setStyle(Paint.Style.STROKE);
        mSplitPaint.setAntiAlias(true);
        mSplitPaint.setStrokeWidth(split_width);
        // Outlines use the border colour and split_width, which here always equals the border
        // width.
        for (Path path : mPathList) {
            canvas.drawPath(path, mSplitPaint);
        }
    }

    private void genPath(List<PieceSplit> list) {
        //回收之前的复用单例
        PiecePool.getInstance().reset();
        // PiecePool.getInstance() returns the same pool that PieceImageView resets, so building
        // paths here also resets it for those views.
        mPathList.clear();
        for (PieceSplit pieceSplit : list) {
            mPathList.add(PiecePathUtil.getPath(pieceSplit));
        }
    }

}
