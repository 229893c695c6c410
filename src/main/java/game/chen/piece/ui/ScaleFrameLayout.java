package game.chen.piece.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The game board: a FrameLayout that keeps itself square on its width, so the picture is cut to
 * the same square as on the setup screen.
 */
public class ScaleFrameLayout extends FrameLayout {

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
