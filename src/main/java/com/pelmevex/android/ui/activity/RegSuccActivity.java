/*
 * Follow-up screen after registration, where the new user sets a nickname, a gender and a header
 * photo. initData reads the target class and extras under "tag" and "goParam", then loads the
 * stored nickname and login user id. If the nickname is an email address, initViews prefills the
 * edit with the part before "@" followed by the user id. Save validates the nickname, builds a
 * UserInfoModel and sends it through UpdateAsyncTask. A successful save, the skip button and the
 * back key each lead to goToTargetActivity and then finish. The bitmap, iconPath and uploadSucc
 * state and the photo listeners are inherited from BasePhotoPreviewActivity.
 */
package com.pelmevex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

public class RegSuccActivity extends BasePhotoPreviewActivity {

	private EditText nickNameEdit;
	private RadioGroup genderRdg;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;

	private Button takePhotoBtn;
	private Button localPhotoBtn;
	private Button saveInfoSubmitBtn;
	private Button cancelSubmitBtn;

	private ImageView headerImg;
	private String nickName;
	private UserService userService;
	/**
	 * Bounds passed to StringUtil.checkNickNameMinLen and checkNickNameMaxLen when the user saves.
	 */
	private int nickNameMaxLen = 20;
	private int nickNameMinLen = 3;
	/**
	 * Target forwarded by RegisterFragment. Null means no activity is opened when this screen
	 * closes.
	 */
	private Class<?> goToActivityClass;
	private HashMap<String, Serializable> goParam;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		setIconType();
		Intent intent = getIntent();
		if (intent != null) {
			// These keys are string literals, while RegisterFragment writes its extras with
			// MCConstant's TAG and GO_PARAM. The extras arrive only if those constants hold these
			// same strings.
			goToActivityClass = (Class<?>) getIntent().getSerializableExtra(
					"tag");
			goParam = (HashMap<String, Serializable>) intent
					.getSerializableExtra("goParam");
		}
		userService = new UserServiceImpl(this);
		// nickName and userId are read once here and used by initViews to build the prefilled
		// nickname.
		nickName = userService.getNickname();
		userId = userService.getLoginUserId();
	}

	@Override
	protected void initViews() {
		setContentView(infoResource
				.getLayoutId("user_register_succ_activity"));
		super.initViews();
		saveInfoSubmitBtn = (Button) findViewById(infoResource
				.getViewId("user_save_info_submit_btn"));
		cancelSubmitBtn = (Button) findViewById(infoResource
				.getViewId("user_see_anywhere_submit_btn"));
		takePhotoBtn = (Button) findViewById(infoResource
				.getViewId("user_take_photo_btn"));
		localPhotoBtn = (Button) findViewById(infoResource
				.getViewId("user_local_photo_btn"));
		nickNameEdit = (EditText) findViewById(infoResource
				.getViewId("user_input_username_btn"));
		maleRadio = (RadioButton) findViewById(infoResource
				.getViewId("user_gender_male_btn"));
		femaleRadio = (RadioButton) findViewById(infoResource
				.getViewId("user_gender_female_btn"));
		genderRdg = (RadioGroup) findViewById(infoResource
				.getViewId("user_gender_btn"));
		headerImg = (ImageView) findViewById(infoResource
				.getViewId("head_img"));

		if (StringUtil.isEmail(nickName)) {
			nickName = nickName.substring(0, nickName.indexOf("@"));
			nickName = nickName + userId;
			nickNameEdit.setText(nickName);
		}
		Editable nickEdit = nickNameEdit.getText();    
		// Moves the cursor to the end so typing appends to the prefilled text.
		Selection.setSelection(nickEdit, nickEdit.length());
		
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		saveInfoSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = nickNameEdit.getText().toString();
				// Rule check first, then both length bounds. The first failure shows its warning
				// and stops the save.
				if (!StringUtil.isNickNameMatchRule(nickName)) {
					warnMessageById("user_nickname_content_error");
					return;
				}
				if (!StringUtil
						.checkNickNameMinLen(nickName, nickNameMinLen)
						|| !StringUtil.checkNickNameMaxLen(nickName,
								nickNameMaxLen)) {
					warnMessageById("user_nickname_length_error");
					return;
				}

				// Gender is 1 for male, and 0 for female or when neither radio button is checked.
				int gender = 0;
				if (genderRdg.getCheckedRadioButtonId() == maleRadio.getId()) {
					gender = 1;
				} else if (genderRdg.getCheckedRadioButtonId() == femaleRadio
						.getId()) {
					gender = 0;
				}

				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setNickname(nickName);
				userInfoModel.setGender(gender);
				// Falls back to an empty string when no photo path is set, so setIcon never
				// receives null.
				String icon = "";
				if (iconPath != null) {
					icon = iconPath;
				}
				userInfoModel.setIcon(icon);
				userInfoModel.setSignature("");
				// The update runs off the UI thread, and navigation waits for onPostExecute.
				new UpdateAsyncTask().execute(userInfoModel);
			}

		});

		cancelSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips saving: opens the target, if any, then closes this screen.
				goToTargetActivity();
				finish();
			}
		});

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraPhotoListener();
			}
		});

		localPhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localPhotoListener();
			}
		});

		// The checked button shows "select2_2" and the other shows "select2_1". Any id that is not
		// the male button is treated as female, including -1 when the group is cleared.
		genderRdg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == maleRadio.getId()) {
							maleRadio.setButtonDrawable(infoResource
									.getDrawableId("select2_2"));
							femaleRadio.setButtonDrawable(infoResource
									.getDrawableId("select2_1"));
						} else {
							femaleRadio.setButtonDrawable(infoResource
									.getDrawableId("select2_2"));
							maleRadio.setButtonDrawable(infoResource
									.getDrawableId("select2_1"));
						}
					}
				});

		nickNameEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// ENTER only hides the soft keyboard. Returning false lets the edit still process
				// the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) RegSuccActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	@Override
	protected void exitNoSaveEvent() {

	}

	@Override
	protected void exitSaveEvent() {

	}

	/**
	 * Reports no unsaved changes to the base class. The two exit hooks above do nothing on this
	 * screen.
	 */
	@Override
	protected boolean exitCheckChanged() {
		return false;
	}

	@Override
	protected void clearMemory() {
		// Recycles only a live bitmap, so a second call is harmless. updateUIAfterUpload also
		// checks isRecycled before drawing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen and consumes the key. The target is opened only when
		// backEventClickListener returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isBack = backEventClickListener();
			if (isBack) {
				goToTargetActivity();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goToTargetActivity() {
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

	@Override
	protected void updateUIAfterUpload() {
		// The header image changes only after a successful upload, and only while the bitmap is
		// still usable.
		if (bitmap != null && uploadSucc) {
			if (!bitmap.isRecycled())
				headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary photo files and the bitmap are released after the base class's own teardown.
		clearTempFile();
		clearMemory();
	}

	/**
	 * Shows a progress dialog around one userService.updateUser call. A null result counts as
	 * success, an empty string shows nothing and keeps the screen open, and any other string is an
	 * error code turned into a message by MCErrorUtil.
	 */
	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("warn_update", this);
		}

		@Override
		protected String doInBackground(UserInfoModel... params) {
			// A new service is created on the background thread instead of using the activity's
			// userService field.
			UserService userService = new UserServiceImpl(RegSuccActivity.this);
			String resultCode = "";
			if (params[0] == null) {
				resultCode = null;
			} else {
				UserInfoModel userInfoModel = params[0];
				resultCode = userService.updateUser(
						userInfoModel.getNickname(), userInfoModel.getIcon(),
						userInfoModel.getGender(), userInfoModel.getSignature(),
						-1L);
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// For example, a non-empty code only warns and leaves the screen open for another try.
			// Navigation and finish happen only in the null branch.
			if (result != null) {
				if (!result.equals("")) {
					warnMessageByStr(MCErrorUtil.convertErrorCode(
							RegSuccActivity.this, result));

				}
			} else {
				warnMessageById("user_update_succ");
				goToTargetActivity();
				finish();
			}
		}
	}

}
