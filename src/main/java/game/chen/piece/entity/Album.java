/*
 * Persists one album through LitePal: its name, creation time, completion status and the image
 * urls it holds. GameActivity finds the album for an image by searching these url lists, and later
 * updates the album's status by name.
 */
package game.chen.piece.entity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 相册数据实体类
 */
public class Album extends DataSupport {
    /**
     * 内容 id
     */
    private int id;
    /**
     * 存储每个相册的图片url list
     */
    private List<String> list;
    /**
     * 存储每个相册的名称
     */
    private String name;
    /**
     * 存储每个相册创建的时间戳
     */
    private long currentTimeMillis;
    /**
     * 存储每个相册拼图游戏的进度，OK(已完成) PAUSE(未完成)
     */
    private String status;

    /**
     * This is the only constructor that creates the url list, and the list starts empty.
     */
    public Album() {
        this.list = new ArrayList<>();
    }

    /**
     * Leaves list null, so getList returns null until setList is called.
     */
    public Album(String name, long currentTimeMillis, String status) {
        this.name = name;
        this.currentTimeMillis = currentTimeMillis;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public List<String> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public String getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Keeps the given list object itself, so later changes to that list show through getList.
     */
    public void setList(List<String> list) {
        this.list = list;
    }
}
