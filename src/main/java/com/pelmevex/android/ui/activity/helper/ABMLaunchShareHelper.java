/*
 * Starts MCShareAppActivity, passing the share text, attached picture, link and SMS URL as intent
 * extras.
 */
package com.pelmevex.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.share.android.activity.MCShareAppActivity;

import java.io.File;

public class ABMLaunchShareHelper {

    public static void shareContentWithBitmapAndUrl(String content, String imagePath, String attchedImage, String goUrl, String smsUrl,Context context){
        Intent intent = new Intent(context,MCShareAppActivity.class);
        intent.putExtra("shareContent", content);
        intent.putExtra("sharePic", attchedImage);
        intent.putExtra("shareUrl", goUrl);
        intent.putExtra("smsUrl", smsUrl);
        File f = new File(imagePath);
        // The local image path is passed only if that file exists; otherwise an empty string is
        // sent in its place.
        if(f.exists()){
        	intent.putExtra("shareImageFilePath", imagePath);
        }else{
        	intent.putExtra("shareImageFilePath", "");
        }
        context.startActivity(intent);
    }
}
