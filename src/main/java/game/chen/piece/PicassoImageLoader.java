/*
 * Displays a picked picture from a local file path through Picasso, scaled to the requested width
 * and height so that the whole image fits inside the view.
 */
package game.chen.piece;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The picker's image loader: shows a picture file through Picasso.
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity).load(new File(path)).resize(width, height).centerInside().into(imageView);
    }
}
