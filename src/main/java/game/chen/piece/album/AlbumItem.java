package game.chen.piece.album;

/**
 * 相册中的一张图片: its url and the status of its game, null when none was played.
 */
public class AlbumItem {
    private String url;
    private String status;

    public AlbumItem(String url, String status) {
        this.url = url;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
