/*
 * Stores, as a LitePal row, where one piece lay when a game was left. The url groups the rows of
 * one game, index names the piece, and x, y and degree give back its position and turn when the
 * game is continued.
 */
package game.chen.piece.entity;

import org.litepal.crud.DataSupport;

/**
 * 暂停时每个拼图块的位置数据实体类
 */
public class CurrentInfo extends DataSupport {
    /**
     * 拼图相册中的图片url
     */
    private String url;
    /**
     * 在总块数中每块的坐标index
     */
    private int index;
    /**
     * 拼图块的x坐标
     */
    private float x;
    /**
     * 拼图块的y坐标
     */
    private float y;
    /**
     * 拼图块旋转的角度
     */
    private int degree;

    public int getIndex() {
        return index;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDegree() {
        return degree;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }
}
