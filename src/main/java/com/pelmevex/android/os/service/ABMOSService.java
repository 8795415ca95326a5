package com.pelmevex.android.os.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelmevex.android.os.service.helper.ABMServiceHelper;

/**
 * Background service that keeps the board list fresh: its ABMServiceHelper reloads the boards
 * from the server on a timer.
 */
public class ABMOSService extends Service {

	private ABMServiceHelper serviceHelper;

	public static void startOSService(Context context) {
		context.startService(new Intent(context, ABMOSService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Made once per service instance, before any onStart, so onStart and onDestroy always find
		// it.
		serviceHelper = new ABMServiceHelper(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The helper schedules its timer once, so repeated starts change nothing.
		serviceHelper.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the helper undo what its onStart set up.
		serviceHelper.onDestroy();
	}
}
