/*
 * Stand-in for the ImagePicker library's CropImageView, which no registry serves here: only the
 * crop shapes that ImagePicker.setStyle takes.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
