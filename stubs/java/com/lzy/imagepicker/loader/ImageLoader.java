/*
 * Stand-in for the ImagePicker library's ImageLoader, which no registry serves here: the app's
 * loader that shows a picture file in an ImageView.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
