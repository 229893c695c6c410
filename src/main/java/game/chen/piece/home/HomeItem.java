package game.chen.piece.home;

/**
 * 主页的一项: type 1 is a fixed entry drawn from resId, type 2 an album whose cover is url.
 */
public class HomeItem {
    private String name;
    private String url;
    private int type;
    private int resId;
    private String status;

    public HomeItem(String name, String url, int type, int resId, String status) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.resId = resId;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getStatus() {
        return status;
    }
}
