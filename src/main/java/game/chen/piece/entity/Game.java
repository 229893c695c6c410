/*
 * Stores, as a LitePal row, the game played on one picture. The url identifies the game and status
 * tells a finished game from a paused one. rotate and span_num keep the settings the game started
 * with, so that a continued game is cut and dealt the same way again.
 */
package game.chen.piece.entity;

import org.litepal.crud.DataSupport;

/**
 * 拼图游戏数据实体类
 */
public class Game extends DataSupport {
    /**
     * 拼图相册中的图片url
     */
    private String url;
    /**
     * 图片所在相册的名称
     */
    private String name;
    /**
     * 游戏的进度，OK(已完成) PAUSE(未完成)
     */
    private String status;
    /**
     * 拼图块是否旋转; a Boolean, so that updateAll also writes a false
     */
    private Boolean rotate;
    /**
     * 总块数
     */
    private int span_num;

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getRotate() {
        return rotate;
    }

    /**
     * Total number of pieces, which is the side squared: a 5 by 5 game stores 25 and a 2 by 2 game
     * stores 4.
     */
    public int getSpan_num() {
        return span_num;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRotate(Boolean rotate) {
        this.rotate = rotate;
    }

    public void setSpan_num(int span_num) {
        this.span_num = span_num;
    }
}
