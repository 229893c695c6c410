/*
 * Carries one cut piece from cutting to placing on the board, using plain fields with getters and
 * setters and no logic of its own.
 */
package game.chen.piece.game;

import android.graphics.Bitmap;

/**
 * 裁剪好的拼图块: its bitmap, its place on the board (x, y), its scatter spot (animX, animY) and
 * the rotation it is dealt with.
 */
public class ClipPieceBitmap {
    /**
     * Set from outside; this class neither creates nor recycles the bitmap.
     */
    private Bitmap bitmap;
    private float x;
    private float y;
    private int index;
    /**
     * The scatter spot is kept in whole pixels (int), while the board place in x and y may be
     * fractional (float).
     */
    private int animX;
    private int animY;
    /**
     * Turn in degrees that the piece is dealt with.
     */
    private int rotate;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getIndex() {
        return index;
    }

    public int getAnimX() {
        return animX;
    }

    public int getAnimY() {
        return animY;
    }

    public int getRotate() {
        return rotate;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnimX(int animX) {
        this.animX = animX;
    }

    public void setAnimY(int animY) {
        this.animY = animY;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
