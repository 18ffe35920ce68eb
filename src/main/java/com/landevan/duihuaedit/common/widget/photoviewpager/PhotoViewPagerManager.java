/*
 * Holds one shared, public, mutable list of picture URLs. A caller fills it before opening the
 * viewer and can empty it with clear.
 */
package com.landevan.duihuaedit.common.widget.photoviewpager;

import java.util.ArrayList;

/** The picture URLs SZPhotoViewPagerActivity shows. */
public class PhotoViewPagerManager {
    private static final PhotoViewPagerManager INSTANCE = new PhotoViewPagerManager();

    public final ArrayList<String> imageList = new ArrayList<>();

    public static PhotoViewPagerManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        imageList.clear();
    }
}
