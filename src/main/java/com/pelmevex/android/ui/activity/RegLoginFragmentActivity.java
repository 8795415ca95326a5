/*
 * Hosts the login and registration panels on one screen, switching between them with two tabs and
 * tracking the shown panel in viewState. initData reads an optional target activity class and a
 * map of extras from the launching intent under the TAG and GO_PARAM keys, and registers this
 * activity as PlatformLoginActivity's login delegate. initViews looks up the two fragments
 * declared in the layout and always starts on the login tab. The back key is first offered to the
 * visible fragment's back method, which may consume it. RegisterFragment reads the stored target
 * and extras through the getters, and goToTargetActivity launches that target with the extras
 * copied in.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.delegate.RegLoginFinishDelegate;

import java.io.Serializable;
import java.util.HashMap;

public class RegLoginFragmentActivity extends BaseFragmentActivity implements
		MCConstant, RegLoginFinishDelegate {

	private Button backBtn;
	private TextView titleText;
	private TextView loginTab;
	private TextView registerTab;
	private RelativeLayout loginLayout;
	private RelativeLayout registerLayout;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private FragmentManager fragmentManager;

	/**
	 * Activity class that goToTargetActivity launches. It stays null when the intent had no TAG
	 * extra, and then nothing is launched.
	 */
	private Class<?> goToActivityClass;
	/**
	 * Extras copied key by key onto the target intent. May be null, in which case the target
	 * starts with no extras.
	 */
	private HashMap<String, Serializable> goParam;

	public static final int VIEW_LOGIN_STATE = 0;
	public static final int VIEW_REGISTER_STATE = 1;
	/**
	 * Only changeView assigns this. onKeyDown uses it to decide which fragment gets the back key
	 * first.
	 */
	private int viewState = VIEW_LOGIN_STATE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// initViews uses fragmentManager to find both fragments, so it must be assigned before
		// initViews runs.
		fragmentManager = getSupportFragmentManager();
		// Hands this activity to PlatformLoginActivity as its RegLoginFinishDelegate. The delegate
		// method here, activityFinish, just closes this screen.
		PlatformLoginActivity.setLoginDelegate(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Both reads are unchecked casts. A missing extra gives null, but an extra of another
			// type under these keys would throw ClassCastException.
			goToActivityClass = (Class<?>) intent
					.getSerializableExtra(TAG);
			goParam = (HashMap<String, Serializable>) intent
					.getSerializableExtra(GO_PARAM);
		}
	}

	@Override
	protected void initViews() {
		setContentView(infoResource.getLayoutId("user_register_login_activity2"));

		backBtn = (Button) findViewById(infoResource.getViewId("back_btn"));
		loginTab = (TextView) findViewById(infoResource
				.getViewId("user_login_tab"));
		registerTab = (TextView) findViewById(infoResource
				.getViewId("user_register_tab"));
		loginLayout = (RelativeLayout) findViewById(infoResource
				.getViewId("login_layout"));
		registerLayout = (RelativeLayout) findViewById(infoResource
				.getViewId("register_layout"));
		titleText = (TextView) findViewById(infoResource
				.getViewId("title_text"));
		// The fragments are declared in the layout, so they exist once setContentView has run.
		// They are looked up here rather than created.
		loginFragment = (LoginFragment) fragmentManager
				.findFragmentById(infoResource.getViewId("login_fragment"));
		registerFragment = (RegisterFragment) fragmentManager
				.findFragmentById(infoResource.getViewId("register_fragment"));
		changeView(VIEW_LOGIN_STATE);
	}

	@Override
	protected void initWidgetActions() {
		loginTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeView(VIEW_LOGIN_STATE);
			}
		});

		registerTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeView(VIEW_REGISTER_STATE);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The visible fragment decides first. If its back() returns true, for example because
		// RegisterFragment closed its email suggestion box, the key is consumed and goes no
		// further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isBack = false;
			if (viewState == VIEW_LOGIN_STATE) {
				isBack = loginFragment.back();
			} else {
				isBack = registerFragment.back();
			}
			if (isBack) {
				return true;
			}
			if (viewState == VIEW_REGISTER_STATE) {
				if (goToActivityClass != null) {

				}
			}
		}
		// Keys other than back, and back presses neither fragment consumed, get the base class's
		// normal handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void activityFinish() {
		finish();
	}

	/**
	 * Copies each goParam entry onto the intent under the same key. It does not finish this
	 * activity, and it does nothing when there is no target class.
	 */
	protected void goToTargetActivity() {
		if (goToActivityClass != null) {
			Intent intent = new Intent(this, goToActivityClass);
			if (goParam != null) {
				for (String key : goParam.keySet()) {
					intent.putExtra(key, goParam.get(key));
				}

			}
			startActivity(intent);
		}
	}

	/**
	 * The selected tab gets the "tab2" background and the selected text color, and the other tab
	 * gets "tab1" and the unselected color. The title and layout visibility follow the selection.
	 * For example, changeView(1) shows registerLayout, hides loginLayout and sets the register
	 * title. Any other value only updates viewState and leaves the views unchanged.
	 */
	private void changeView(int state) {
		viewState = state;
		switch (viewState) {
		case VIEW_LOGIN_STATE:
			loginTab.setBackgroundDrawable(getResources().getDrawable(
					infoResource.getDrawableId("tab2")));
			loginTab.setTextColor(getResources().getColor(
					infoResource.getColorId("tab_selected_text_color")));
			registerTab.setBackgroundDrawable(getResources().getDrawable(
					infoResource.getDrawableId("tab1")));
			registerTab.setTextColor(getResources().getColor(
					infoResource.getColorId("tab_un_selected_text_color")));
			titleText.setText(getResources().getString(
					infoResource.getStringId("user_login")));
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.GONE);
			break;
		case VIEW_REGISTER_STATE:
			registerTab.setBackgroundDrawable(getResources().getDrawable(
					infoResource.getDrawableId("tab2")));
			registerTab.setTextColor(getResources().getColor(
					infoResource.getColorId("tab_selected_text_color")));
			loginTab.setBackgroundDrawable(getResources().getDrawable(
					infoResource.getDrawableId("tab1")));
			loginTab.setTextColor(getResources().getColor(
					infoResource.getColorId("tab_un_selected_text_color")));
			titleText.setText(getResources().getString(
					infoResource.getStringId("user_register_brasanix")));
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * RegisterFragment reads this and getGoParam so it can forward both to RegSuccActivity after a
	 * successful registration.
	 */
	public Class<?> getGoToActivityClass() {
		return goToActivityClass;
	}

	public void setGoToActivityClass(Class<?> goToActivityClass) {
		this.goToActivityClass = goToActivityClass;
	}

	public HashMap<String, Serializable> getGoParam() {
		return goParam;
	}

	public void setGoParam(HashMap<String, Serializable> goParam) {
		this.goParam = goParam;
	}

}
