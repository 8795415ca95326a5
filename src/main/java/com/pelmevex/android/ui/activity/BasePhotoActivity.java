/*
 * Adds image picking to the fragment activity base. initData builds a camera-output path and a
 * compressed-image path in an upload folder and creates that folder if needed. The camera or
 * gallery listener clears old temp files and launches the picker. onActivityResult turns the
 * answer into a file path in path and then calls doSomethingAfterSelectedPhoto; on failure it
 * shows an error toast and deletes the temp files. The remaining helpers decode a preview or
 * compress a bitmap for upload.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelmevex.android.constant.MCConstant;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;

import java.io.File;

public abstract class BasePhotoActivity extends BaseFragmentActivity implements MCConstant {
	
    /**
     * Starts and ends with a separator so it fits between the base location and a file name: base
     * + FS + "brasanix" + FS + "info" + FS + "upload" + FS + file name.
     */
    private static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "info" + MCLibIOUtil.FS + "upload"
    + MCLibIOUtil.FS;
		
    /**
     * Absolute path of the last selected image; it is null after a cancelled or failed pick.
     */
    protected String path = null;
	
    protected String compressPath;
    
    protected String cameraPath;
	
    /**
     * 清理内存
     */
    protected abstract void clearMemory();
	
    /**
     * 选择完图片之后做一些后续操作.
     */
    protected abstract void doSomethingAfterSelectedPhoto();
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    /**
     * Runs only when the base onCreate runs the hooks; until then cameraPath and compressPath stay
     * null.
     */
    protected void initData() {
    	String baseLocalPath = MCLibIOUtil.getBaseLocalLocation(this);
    	compressPath = baseLocalPath + LOCAL_POSITION_DIR + MOB_COMPRESS_FILE_NAME;
        cameraPath = baseLocalPath + LOCAL_POSITION_DIR + MOB_CAMERA_FILE_NAME;
        
        String uploadDir = baseLocalPath + LOCAL_POSITION_DIR;
        if (!MCLibIOUtil.isDirExist(uploadDir)) {
            MCLibIOUtil.makeDirs(uploadDir);
        }
    }
	
    protected void initViews() {
    	
    }
	
    protected void initWidgetActions() {
    	
    }
	
    protected void cameraPhotoListener() {
        // Removing leftovers matters because onActivityResult uses the camera file's existence to
        // decide whether to save returned bytes.
        clearTempFile();
        File file = new File(cameraPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera app to write the full image to cameraPath. Request code TAKE_PHOTO marks
        // this in onActivityResult.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
    }
	
    protected void localPhotoListener() {
        clearTempFile();
        Intent intent = new Intent();
        intent.setType("image/*"); // 选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code LOCAL_PHOTO marks a gallery pick in onActivityResult.
        startActivityForResult(intent, LOCAL_PHOTO);
    }
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == TAKE_PHOTO) {
                // A non-OK result leaves path null, which leads to the error branch below.
                path = resultCode == RESULT_OK ? cameraPath : null;
                File file = new File(cameraPath);
                // If the camera app did not write to cameraPath but returned a "bytes" extra, that
                // array is saved there. A failed save returns early with neither the callback nor
                // a toast.
                if (!file.exists() && data != null && data.getExtras() != null) {
                    byte[] bytes = data.getExtras().getByteArray("bytes");
                    boolean isSaveSucc = MCLibIOUtil.saveFile(bytes, cameraPath);
                    if (!isSaveSucc) return;
                }
            } else if (requestCode == LOCAL_PHOTO) {
                if (resultCode == RESULT_OK) {
                    // Maps the content Uri to a file path through the DATA column of the first
                    // row. Any exception while querying or reading ends in the catch, which clears
                    // the temp files and warns.
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(uri, proj, null,
                            null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } else {
                    path = null;
                }
            }
            // A null path, such as a cancelled capture or gallery pick, shows the error toast and
            // removes the temp files.
            if (path != null) doSomethingAfterSelectedPhoto();
            else {
            	MCLogUtil.e("BasePhotoActivity", "onActivityResult");
                warnMessageById("user_photo_select_error");
                clearTempFile();
            }
        } catch (Exception e) {
        	clearTempFile();
            warnMessageById("user_photo_select_error");
        }
    }
	
    /**
     * 清除Temp文件.
     */
    protected void clearTempFile() {
    	// Both paths are null until initData has run, and deletion is then skipped.
    	if (cameraPath != null && compressPath != null) {
	    	File cameraFile = new File(cameraPath);
	    	File compressFile = new File(compressPath);
	    	if (cameraFile != null && cameraFile.exists()) {
	    		cameraFile.delete();
	    	}
	    	if (compressFile != null && compressFile.exists()) {
	    		compressFile.delete();
	    	}
    	}
    }
	
    /**
     * 获取小图.
     */
    protected Bitmap getPreviewBitmap(String path) {
        return ImageUtil.getBitmapFromMedia(this, path);
    }
	
    /**
     * 获取压缩后的图片.
     */
    protected void getUploadingBitmap(Bitmap myBitmap) {
        // Writes a compressed copy of the bitmap to compressPath rather than returning it.
        ImageUtil.compressBitmap(compressPath, myBitmap, 100,
                3, this);
    }
	
    /**
     * 获取上传到服务器的小图.
     */
    protected Bitmap getUploadedBitmap(Bitmap myBitmap) {
        // Returns the compressed bitmap in memory; no file is written here.
        return ImageUtil.compressBitmap(myBitmap,
                3, this);
    }
}
