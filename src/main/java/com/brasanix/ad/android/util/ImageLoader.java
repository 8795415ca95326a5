/*
 * Static helpers for images cached on the SD card. They build the cache directory path (creating
 * it if needed), take a file name from a path, map an extension to a compress format, and decode a
 * file with subsampling.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片加载工具类
 * 
 */
public class ImageLoader {

    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "ad"
            + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

    private ImageLoader(Context context) {
        super();
    }

    public static String getPathName(String resPath) {
        // Returns the text after the last '/'. For example, "a/b/c.png" gives "c.png", and a path
        // with no '/' is returned whole.
        return resPath.substring(resPath.lastIndexOf("/") + 1);
    }

    public Bitmap.CompressFormat getImageType(String imageType) {

        // Only "png" and "jpg" are matched, ignoring case. Anything else, including "jpeg", falls
        // back to PNG.
        if (imageType.equalsIgnoreCase("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (imageType.equalsIgnoreCase("jpg")) {
            return Bitmap.CompressFormat.JPEG;
        }
        return Bitmap.CompressFormat.PNG;

    }

    public static String getImageCachePath(String icon) {
        String baseLocation = MCLibIOUtil.getSDCardPath();
        // Null when no SD card path is available, so callers must handle a null path.
        if(baseLocation == null){
            return null;
        }
        String imagePath = baseLocation + LOCAL_POSITION_DIR;
        if (!MCLibIOUtil.isDirExist(imagePath)) {
            File file = new File(imagePath);
            file.mkdirs();
        }
        return imagePath + icon;
    }
    
    public static String getImageCacheBasePath(){
        String baseLocation = MCLibIOUtil.getSDCardPath();
        if(baseLocation == null){
            return null;
        }
        return baseLocation+ LOCAL_POSITION_DIR;
        
    }

    public static Bitmap getBitmap(String filePath, int scalex) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // For example, a value of 2 decodes at half width and half height. decodeFile returns null
        // when the file cannot be decoded.
        option.inSampleSize = scalex;
        return BitmapFactory.decodeFile(filePath, option);
    }
}
