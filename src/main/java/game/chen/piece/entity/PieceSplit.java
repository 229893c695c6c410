/*
 * Describes one jigsaw piece: its rectangle in the source image, its index among span_num pieces,
 * and two flags per side for the edge's shape. It is Serializable, so a list of pieces can travel
 * in an Intent inside PieceSplitList. It is also a LitePal row, so GameActivity can store a paused
 * game's pieces under an image url and read them back for that url.
 */
package game.chen.piece.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 拼图块数据实体类
 */
public class PieceSplit extends DataSupport implements Serializable{
    /**
     * 内容 id
     */
    private int id;
    /**
     * 拼图相册中每一个栏目的图片url
     */
    private String url;
    /**
     * 总块数
     */
    private int span_num;
    /**
     * 在总块数中每块的坐标index
     */
    private int index;
    /**
     * 该拼图块位置在原图的left坐标
     */
    private float left;
    /**
     * 该拼图块位置在原图的right坐标
     */
    private float right;
    /**
     * 该拼图块位置在原图的top坐标
     */
    private float top;
    /**
     * 该拼图块位置在原图的bottom坐标
     */
    private float bottom;
    /**
     * 该拼图块位置在原图的左边是否有边框及是直线还是矩形
     */
    private boolean isLeftLine;
    /**
     * 该拼图块位置在原图的右边是否有边框及是直线还是矩形
     */
    private boolean isRightLine;
    /**
     * 该拼图块位置在原图的上边是否有边框及是直线还是矩形
     */
    private boolean isTopLine;
    /**
     * 该拼图块位置在原图的下边是否有边框及是直线还是矩形
     */
    private boolean isBottomLine;
    /**
     * 该拼图块位置在原图的左边的边框是否是凸出还是凹
     */
    private boolean isLeftOut;
    /**
     * 该拼图块位置在原图的右边的边框是否是凸出还是凹
     */
    private boolean isRightOut;
    /**
     * 该拼图块位置在原图的上边的边框是否是凸出还是凹
     */
    private boolean isTopOut;
    /**
     * 该拼图块位置在原图的下边的边框是否是凸出还是凹
     */
    private boolean isBottomOut;

    public PieceSplit() {

    }

    /**
     * Copies the index, count, rectangle and all eight edge flags, but not id or url. The copy
     * therefore has no database identity and no url; saveData sets the url on each copy before
     * saving them as new rows.
     */
    public PieceSplit(PieceSplit pieceSplit) {
        this.span_num = pieceSplit.getSpan_num();
        this.index = pieceSplit.getIndex();
        this.left = pieceSplit.getLeft();
        this.right = pieceSplit.getRight();
        this.top = pieceSplit.getTop();
        this.bottom = pieceSplit.getBottom();
        this.isLeftLine = pieceSplit.isLeftLine;
        this.isRightLine = pieceSplit.isRightLine;
        this.isTopLine = pieceSplit.isTopLine;
        this.isBottomLine = pieceSplit.isBottomLine;
        this.isLeftOut = pieceSplit.isLeftOut;
        this.isRightOut = pieceSplit.isRightOut;
        this.isTopOut = pieceSplit.isTopOut;
        this.isBottomOut = pieceSplit.isBottomOut;
    }

    /**
     * Coordinates come in left, right, top, bottom order, followed by the four Line flags and then
     * the four Out flags. All of these share a type, so swapped arguments compile and silently
     * mislabel edges.
     */
    public PieceSplit(int span_num, int index, float left, float right, float top,
                      float bottom, boolean isLeftLine, boolean isRightLine, boolean isTopLine,
                      boolean isBottomLine, boolean isLeftOut, boolean isRightOut, boolean isTopOut,
                      boolean isBottomOut) {
        this.span_num = span_num;
        this.index = index;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.isLeftLine = isLeftLine;
        this.isRightLine = isRightLine;
        this.isTopLine = isTopLine;
        this.isBottomLine = isBottomLine;
        this.isLeftOut = isLeftOut;
        this.isRightOut = isRightOut;
        this.isTopOut = isTopOut;
        this.isBottomOut = isBottomOut;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The url is the key GameActivity uses to find and delete this piece's stored rows, with where
     * and deleteAll on "url=?".
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * GameActivity does not read this count; it sets the number of pieces from the list's size.
     */
    public void setSpan_num(int span_num) {
        this.span_num = span_num;
    }

    /**
     * The index is the key in MoveImageSet.VIEW_LIST and in GameActivity's saved-position map, so
     * indexes must be 0 to count minus one with no gaps.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setLeftLine(boolean leftLine) {
        isLeftLine = leftLine;
    }

    public void setRightLine(boolean rightLine) {
        isRightLine = rightLine;
    }

    public void setTopLine(boolean topLine) {
        isTopLine = topLine;
    }

    public void setBottomLine(boolean bottomLine) {
        isBottomLine = bottomLine;
    }

    public void setLeftOut(boolean leftOut) {
        isLeftOut = leftOut;
    }

    public void setRightOut(boolean rightOut) {
        isRightOut = rightOut;
    }

    public void setTopOut(boolean topOut) {
        isTopOut = topOut;
    }

    public void setBottomOut(boolean bottomOut) {
        isBottomOut = bottomOut;
    }

    public int getId() {
        return id;
    }


    public String getUrl() {
        return url;
    }

    public int getSpan_num() {
        return span_num;
    }

    public int getIndex() {
        return index;
    }

    /**
     * GameActivity treats right minus left of the first piece as three units when it sizes pieces
     * for clipping.
     */
    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public boolean isLeftLine() {
        return isLeftLine;
    }

    public boolean isRightLine() {
        return isRightLine;
    }

    public boolean isTopLine() {
        return isTopLine;
    }

    public boolean isBottomLine() {
        return isBottomLine;
    }

    public boolean isLeftOut() {
        return isLeftOut;
    }

    public boolean isRightOut() {
        return isRightOut;
    }

    public boolean isTopOut() {
        return isTopOut;
    }

    public boolean isBottomOut() {
        return isBottomOut;
    }
}
