package com.brasanix.ad.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brasanix.ad.android.util.MCAdResource;

/**
 * Base of the ad screens: onCreate calls initData, initViews and initWidgetActions in that order,
 * with adResource already set.
 */
public abstract class BaseActivity extends Activity {

	protected MCAdResource adResource;

	abstract protected void initData();

	abstract protected void initViews();

	abstract protected void initWidgetActions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the init steps so subclasses can look up resources through it from initData
		// on.
		adResource = MCAdResource.getInstance(getApplicationContext());
		initData();
		initViews();
		initWidgetActions();
	}

	/**
	 * Shows the string resource of that name as a short toast.
	 */
	protected void warnMessageById(String stringName) {
		// If no string resource has that name, the id is 0 and Toast throws
		// Resources.NotFoundException.
		Toast.makeText(this, adResource.getStringId(stringName), Toast.LENGTH_SHORT).show();
	}
}
