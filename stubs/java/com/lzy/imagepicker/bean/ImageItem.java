/*
 * Stand-in for the ImagePicker library's ImageItem, which no registry serves here: one picked
 * picture, by its file path.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
