/*
 * Supports APK downloads under a fixed path on the base storage location. It creates the download
 * directory if needed and reports the outcome as a MCAdConstant flag. It also checks whether an
 * APK file at a given path is complete by comparing its size with the expected size, deleting it
 * when it is too small.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.io.File;

public class DownloadUtil implements MCAdConstant {
    public static final String APK_DOWNLOAD_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "ad"
            + MCLibIOUtil.FS + "download" + MCLibIOUtil.FS;

    
    /**
     * Returns the success flag when the directory already exists or was just created, and the
     * failure flag only when creation fails.
     */
    public static int isExistDir(Context context) {
        int dirFlag = 0;
        String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
        String apkPath = baseLocation + APK_DOWNLOAD_DIR;
        if(!MCLibIOUtil.isDirExist(apkPath)){
            boolean isMakeSucc = MCLibIOUtil.makeDirs(apkPath);
            if(!isMakeSucc){
                dirFlag =  DOWNLOAD_APK_PATH_CREATE_FAIL;
            }else{
                dirFlag =  DOWNLOAD_APK_PATH_CREATE_SUCC;
            }
        }else{
            dirFlag = DOWNLOAD_APK_PATH_CREATE_SUCC;
        }
        return dirFlag;
    }
    
    public static  int isExistFile(Context context, String apkSDPath, long appSize) {
        int fileFlag = 0;
        if(MCLibIOUtil.isFileExist(apkSDPath)){
            File file = new File(apkSDPath);
            // The size is read as an int and compared with the long appSize.
            int apkSize = MCLibIOUtil.getFileSize(file);
            /* Apk size */
            if (apkSize >= appSize) {
                // For example, with appSize 1000, a 1000-byte file counts as present, while an
                // 800-byte file is deleted as incomplete.
                fileFlag = DOWNLOAD_APK_EXIST;
            }else{
                file.delete();
                fileFlag = DOWNLOAD_APK_NO_EXIST;
            }
        }else{
            fileFlag = DOWNLOAD_APK_NO_EXIST;
        }
        return fileFlag;
    }

    public static boolean isExistSD(Context context) {
        return MCLibIOUtil.getExternalStorageState();
    }
    
}
