/*
 * Plain holder for a single ImageView: the setter stores it and the getter returns it unchanged.
 */
package com.pelmevex.android.ui.activity.adapter.holder;

import android.widget.ImageView;

public class PlatformLoginAdapterHolder {
    private ImageView platformImg;

    public ImageView getPlatformImg() {
        return platformImg;
    }

    public void setPlatformImg(ImageView platformImg) {
        this.platformImg = platformImg;
    }
}
