package game.chen.piece.entity;

import org.litepal.crud.DataSupport;

/**
 * 应用参数
 */
public class AppParam extends DataSupport {

    /**
     * 相册图片更新间隔(天)，-1 为不更新
     */
    private int interval;
    /**
     * 拼图块是否旋转
     */
    private Boolean rotate;
    /**
     * 拖动拼图块时是否显示边框
     */
    private Boolean pieceTip;
    /**
     * 拖动拼图块前是否开启自动还原
     */
    private Boolean pieceAuto;

    /**
     * Boolean getters below can return null when a row never set the value, so unboxing them
     * directly can throw.
     */
    public int getInterval() {
        return interval;
    }

    public Boolean getRotate() {
        return rotate;
    }

    public Boolean getPieceTip() {
        return pieceTip;
    }

    public Boolean getPieceAuto() {
        return pieceAuto;
    }

    /**
     * The value is read as days; no range check is made, so zero or negative values pass
     * through unchanged.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setRotate(Boolean rotate) {
        this.rotate = rotate;
    }

    public void setPieceTip(Boolean pieceTip) {
        this.pieceTip = pieceTip;
    }

    public void setPieceAuto(Boolean pieceAuto) {
        this.pieceAuto = pieceAuto;
    }
}
