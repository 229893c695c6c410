/*
 * Shared string constants: album and screen labels, an image-picker temp path fragment, a
 * broadcast action name, and the two status values AlbumAdapter tests.
 */
package game.chen.piece;

public class Constant {

    /**
     * 本地图片相关
     */
    public static final String YOUR_PICTURE = "您的照片" ;

    /**
     * MainActivity keeps the album with this name out of its URL refresh.
     */
    public static final String ALBUM_PICTURE = "已选照片" ;

    public static final String SETTING = "设置" ;

    public static final String LOCAL_PHOTO_FILTER_STRING = "ImagePicker/cropTemp/";

    /**
     * 广播有关参数
     */

    public static final String ACTION_UPDATE_UI = "update_ui.broadcast.action";

    /**
     * 图片状态
     */
    public static final String STATUS_PAUSE = "PAUSE" ;

    public static final String STATUS_OK = "OK" ;


}
