/*
 * Lets the user preview a picked photo, rotate it in 90-degree steps and upload it on a background
 * task, then hands the outcome to a subclass. initViews binds the preview box and buttons and
 * builds the exit dialog, and initWidgetActions wires the buttons. doSomethingAfterSelectedPhoto
 * loads the bitmap from the inherited path and shows the box. The shared bitmap field is replaced
 * by each rotation, prepared for upload, and swapped again after the upload through
 * getUploadedBitmap. The back key first closes an open preview; only when none is open does it ask
 * the subclass whether to show the save/discard dialog.
 */
package com.pelmevex.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;

public abstract class BasePhotoPreviewActivity extends BasePhotoActivity {

	private int ICON_UPLOAD = 1;
	private int IMG_UPLOAD = 2;
	/**
	 * Upload mode: uploadIcon is called only when this equals ICON_UPLOAD, so in IMG_UPLOAD mode
	 * the background task returns null and the upload is reported as a failure.
	 */
	private int uploadType = ICON_UPLOAD;
	private static final int leftDegrees = -90;
	private static final int rightDegrees = 90;
	protected Bitmap bitmap;
	protected ImageButton closeBtn;
	private ImageButton sureBtn;
	protected String iconPath;
	/**
	 * Starts true; set false when the upload returns null or a '#'-prefixed error code, and true
	 * on any other string.
	 */
	protected boolean uploadSucc = true;/*上传成功标志位*/
	private ImageButton leftRotateBtn;
	private RelativeLayout previewBox;
	private ImageView previewImg;
	private ImageButton rightRotateBtn;
	/**
	 * Built once in initViews; the back key shows it only when exitCheckChanged reports changes.
	 */
	protected AlertDialog.Builder exitAlertDialog;

	public int getUploadType() {
		return uploadType;
	}

	public void setIconType() {
		this.uploadType = ICON_UPLOAD;
	}

	public void setImgType() {
		this.uploadType = IMG_UPLOAD;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected void initViews() {
		super.initViews();

		previewBox = ((RelativeLayout) findViewById(this.infoResource
				.getViewId("user_preview_box")));

		previewImg = ((ImageView) findViewById(this.infoResource
				.getViewId("user_preview_img")));
	
		leftRotateBtn = ((ImageButton) findViewById(this.infoResource
				.getViewId("rotate_left_btn")));

		rightRotateBtn = ((ImageButton) findViewById(this.infoResource
				.getViewId("rotate_right_btn")));

		closeBtn = ((ImageButton) findViewById(this.infoResource
				.getViewId("close_btn")));

		sureBtn = ((ImageButton) findViewById(this.infoResource
				.getViewId("sure_btn")));
		
		// Built here so that exitAlertDialog exists before any back key press can call show() on
		// it.
		initExitAlertDialog();
	}
	
	protected void initExitAlertDialog() {
		exitAlertDialog = new AlertDialog.Builder(this)
				.setTitle(this.infoResource.getStringId("dialog_tip"))
				.setMessage(this.infoResource.getStringId("warn_photo_title"));

		// The negative button discards through exitNoSaveEvent, and the positive button saves
		// through exitSaveEvent.
		exitAlertDialog.setNegativeButton(
				this.infoResource.getStringId("warn_photo_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitNoSaveEvent();
					}
				});
		exitAlertDialog.setPositiveButton(
				this.infoResource.getStringId("warn_photo_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitSaveEvent();
					}
				});
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		previewBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// to make sure the click event is not for the globe layout
			}
		});

		leftRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rotated result replaces the field before the check, so if it is null the
				// field becomes null and the view keeps showing the previous image.
				bitmap = ImageUtil.rotateBitmap(bitmap, leftDegrees);
				if (null != bitmap && !bitmap.isRecycled()) {
					previewImg.setImageBitmap(bitmap);
				}
			}
		});
		
		rightRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ImageUtil.rotateBitmap(bitmap, rightDegrees);
				if (null != bitmap && !bitmap.isRecycled()) {
					previewImg.setImageBitmap(bitmap);
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing hides the preview and deletes the temp file but keeps the bitmap field;
				// the back key path also calls clearMemory.
				previewBox.setVisibility(View.GONE);
				clearTempFile();
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created on every tap, because an AsyncTask instance can be
				// executed only once.
				new UploadAsyncTask().execute();
			}
		});
	}

	@Override
	protected void doSomethingAfterSelectedPhoto() {
		// A bitmap that is non-null but already recycled is neither shown nor reported as an
		// error.
		bitmap = getPreviewBitmap(path);
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				previewBox.setVisibility(View.VISIBLE);
				previewImg.setImageBitmap(bitmap);
			}
		} else {
			warnMessageById("user_photo_select_error");
		}
	}
	
	/**
	 * Runs the upload off the UI thread and returns the service's raw result, which onPostExecute
	 * interprets.
	 */
	class UploadAsyncTask extends AsyncTask<String, Void, Object> {
		
		@Override
		protected void onPreExecute() {
			showProgressDialog("warn_upload_img", this);
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			// handle photo for upload
			getUploadingBitmap(bitmap);
			UserService userService = new UserServiceImpl(BasePhotoPreviewActivity.this);
			if(getUploadType() == ICON_UPLOAD) {
				result = userService.uploadIcon(compressPath);
			}
			return  result;
		}

		@Override
		protected void onPostExecute(Object result) {
			hideProgressDialog();
			if (result != null) {  
				if(result instanceof String) {
					String path = (String) result;
					// A '#' prefix marks an error: for example "#42" yields errorCode "42", which
					// is converted to a message. A bare "#" leaves errorCode empty, so no message
					// is shown and uploadSucc keeps its old value.
					if (path.startsWith("#")) {
						String errorCode = path.substring(path.indexOf("#") + 1,
								path.length());
						if (null != errorCode && !errorCode.equals("")) {
							uploadSucc = false;
							warnMessageByStr(MCErrorUtil
									.convertErrorCode(
											BasePhotoPreviewActivity.this,
											errorCode));
						}
					} else {
						uploadSucc = true;
						warnMessageById("user_photo_upload_succ");
					}
					// Also assigned for '#' error strings, so uploadSucc is what separates a real
					// path from an error.
					iconPath = path;
				} 
			} else {
				// A null result, which every IMG_UPLOAD run produces, counts as a failure.
				uploadSucc = false;
				warnMessageById("user_photo_select_error");
			}
			// Runs for every outcome: it hides the preview, swaps in the uploaded bitmap and lets
			// the subclass refresh.
			previewBox.setVisibility(View.GONE);
			bitmap = getUploadedBitmap(bitmap);
			updateUIAfterUpload();
		}		
	}
	
	/**
	 * Returns false after closing an open preview and clearing the temp file and memory. Returns
	 * true when no preview is shown, which lets onKeyDown go on to the exit flow.
	 */
	protected boolean backEventClickListener() {
		boolean onlyFinish = false;
		if (previewBox.getVisibility() == View.VISIBLE) {
			onlyFinish = false;
			previewBox.setVisibility(View.GONE);
			clearTempFile();
			clearMemory();
		} else if (!onlyFinish) {
			onlyFinish = true;
		}
		return onlyFinish;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. With a preview open it only closes the preview; otherwise
		// the dialog shows when exitCheckChanged is true, and exitNoSaveEvent runs directly when
		// it is false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!backEventClickListener()) {
			} else {
				if (exitCheckChanged()) {
					exitAlertDialog.show();
				} else {
					exitNoSaveEvent();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * must do by sub class
	 */
	protected abstract void updateUIAfterUpload();
	/**
	 * Returning true makes the back key show the save/discard dialog instead of exiting at once.
	 */
	protected abstract boolean exitCheckChanged();
	/**
	 * Called by the dialog's negative button, and by the back key when nothing changed.
	 */
	protected abstract void exitNoSaveEvent();
	/**
	 * Called only by the dialog's positive button.
	 */
	protected abstract void exitSaveEvent();
}
