/*
 * Loading dialog that shows a spinning image and a line of text, with its layout and view ids
 * looked up by name through ABMInfoResource. An optional AsyncTask can be attached and is
 * cancelled when the dialog stops.
 */
package com.pelmevex.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmevex.android.util.ABMInfoResource;

public class ABMLoadDialog extends Dialog {

	private TextView loadingText;
	private ABMRotateImageView rotateImageView;
	private Context context;
	private ABMInfoResource infoResource;
	private AsyncTask asyncTask;

	public ABMLoadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ABMLoadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public void setAsyncTask(AsyncTask asyncTask) {
		this.asyncTask = asyncTask;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoResource = ABMInfoResource.getInstance(context);
		setContentView(infoResource.getLayoutId("load_dialog"));
		rotateImageView = (ABMRotateImageView) findViewById(infoResource.getViewId("loading_progress"));
		loadingText = (TextView) findViewById(infoResource.getViewId("loading_text"));
	}

	/**
	 * Calls show() first because Dialog runs onCreate on its first show, and loadingText is null
	 * until then. The empty-string concatenation turns a null info into the text "null" instead of
	 * throwing.
	 */
	public void show(String info) {
		this.show();
		loadingText.setText("" + info);
	}

	@Override
	public void show() {
		super.show();
		rotateImageView.rotate();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Stopping the dialog, for example on dismiss, cancels the attached task with interruption, so
	 * the work does not outlive the dialog.
	 */
	@Override
	protected void onStop() {
		if(asyncTask != null) {
			asyncTask.cancel(true);
		}
		super.onStop();
	}

}
