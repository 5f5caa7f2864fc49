/*
 * Pairs an ImageView with a color kept as a string, both in public mutable fields; toString prints
 * the two together.
 */
package com.drademex.onetouch.model;

import android.widget.ImageView;

public class IconImage {
    public ImageView imageView;
    public String color;

    public IconImage(ImageView imageView, String color) {
        this.imageView = imageView;
        this.color = color;
    }

    @Override
    public String toString() {
        return "IconImage{" +
                "imageView=" + imageView +
                ", color='" + color + '\'' +
                '}';
    }
}
