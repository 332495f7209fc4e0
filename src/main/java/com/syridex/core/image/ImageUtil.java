/*
 * Loads an image url into a view that must be a SimpleDraweeView; any other ImageView throws
 * ClassCastException.
 */
package com.syridex.core.image;

import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUtil {

    /**
     * Loads the picture at url into the view, a SimpleDraweeView.
     */
    public static void display(String url, ImageView view) {
        ((SimpleDraweeView) view).setImageURI(url);
    }
}
