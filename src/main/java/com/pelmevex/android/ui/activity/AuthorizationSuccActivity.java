/*
 * Shows a profile form after an open-platform authorization, filled from the UserInfoModel carried
 * in the intent, and lets the user either save nickname, icon and gender to the current account or
 * register a new account with email and password. initData must run before initViews, because
 * initViews reads the fields and the suggestion adapter that initData sets up. initWidgetActions
 * wires the listeners. Both submit buttons validate the form, write the values into the shared
 * userInfoModel field and start an AsyncTask. That task's result decides between showing a warning
 * and leaving through back().
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pelmevex.android.constant.EmailResourceConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.adapter.RegLoginListAdapter;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class AuthorizationSuccActivity extends BasePhotoPreviewActivity
		implements MCConstant {

	private EditText userEmailEdit;

	private EditText userPwdEdit;

	private EditText nickNameEdit;

	private ImageView headerImg;

	private RadioButton maleRadio;

	private RadioButton femaleRadio;

	private RadioGroup genderRdg;

	private Button registerNowBtn;

	private Button saveInfoSubmitBtn;

	private Button cancelSubmitBtn;

	private Button takePhotoBtn;

	private Button localPhotoBtn;
	private Intent intent;
	private UserInfoModel userInfoModel;
	private String nickName;
	/**
	 * Holds GENDER_MALE or GENDER_FEMALE. It starts from the model, is changed only by the radio
	 * group listener, and is copied into the model on either submit.
	 */
	private int userGender;
	private String userEmail;
	private String userIcon;
	private String userBaseUrl;
	/**
	 * Defaults to 0 when the intent has no PLATFORM_ID extra. It is sent unchanged with the
	 * registration request.
	 */
	private long platformId;
	private String platformUserId;
	private RelativeLayout regEmailBox;
	private ListView regEmailList;
	private RegLoginListAdapter regLoginListAdapter;

	/**
	 * Nickname bounds handed to StringUtil's min and max length checks. Both submit paths use
	 * them.
	 */
	private int nickNameMaxLen = 20;


	private int nickNameMinLen = 3;

	private int emailMaxLen = 64;

	/**
	 * The password is rejected when its length is below pwdMinLen or above pwdMaxLen, so 6 and 20
	 * characters both pass, while 5 or 21 fail.
	 */
	private int pwdMinLen = 6;

	private int pwdMaxLen = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		setIconType();
		intent = getIntent();
		// The intent must carry a model under USER_INFO_MODEL. Without it the getEmail call on the
		// next line throws NullPointerException.
		userInfoModel = (UserInfoModel) intent
				.getSerializableExtra(USER_INFO_MODEL);
		userEmail = userInfoModel.getEmail();
		userBaseUrl = userInfoModel.getBaseUrl();
		userIcon = userInfoModel.getIcon();
		userGender = userInfoModel.getGender();
		nickName = userInfoModel.getNickname();
		Log.d("", "nickname-->" + userInfoModel.getNickname());
		platformUserId = userInfoModel.getPlatformUserId();
		platformId = intent.getLongExtra(PLATFORM_ID, 0L);
		// The adapter starts with an empty list. notifyData replaces that list each time the email
		// text changes.
		regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(),
                infoResource);
	}

	@Override
	protected void initViews() {
		// The layout is set before any findViewById, which would otherwise return null and break
		// every cast below.
		setContentView(infoResource.getLayoutId("authorization_succ_activity"));
		super.initViews();
		registerNowBtn = (Button) findViewById(infoResource.getViewId("register_now_btn"));
		saveInfoSubmitBtn = (Button) findViewById(infoResource.getViewId("user_save_info_submit_btn"));
		cancelSubmitBtn = (Button) findViewById(infoResource.getViewId("user_see_anywhere_submit_btn"));
		takePhotoBtn = (Button) findViewById(infoResource.getViewId("user_take_photo_btn"));
		localPhotoBtn = (Button) findViewById(infoResource.getViewId("user_local_photo_btn"));
		userEmailEdit = (EditText) findViewById(infoResource.getViewId("user_input_user_email_edit"));
		userPwdEdit = (EditText) findViewById(infoResource.getViewId("user_input_user_password_edit"));
		nickNameEdit = (EditText) findViewById(infoResource.getViewId("user_input_username_btn"));
		maleRadio = (RadioButton) findViewById(infoResource.getViewId("user_gender_male_btn"));
		femaleRadio = (RadioButton) findViewById(infoResource.getViewId("user_gender_female_btn"));
		genderRdg = (RadioGroup) findViewById(infoResource.getViewId("user_gender_btn"));
		headerImg = (ImageView) findViewById(infoResource.getViewId("head_img"));
		regEmailBox = (RelativeLayout)findViewById(infoResource.getViewId("user_register_email_box"));
        regEmailList = (ListView)findViewById(infoResource.getViewId("user_register_email_list"));
        regEmailList.setAdapter(regLoginListAdapter);
		if (!StringUtil.isEmpty(userEmail)) {
			userEmailEdit.setText(userEmail);
			Editable emailEdit = userEmailEdit.getText();
			// Puts the caret after the prefilled text so typing continues at the end.
			Selection.setSelection(emailEdit, emailEdit.length());
		}
		if (!StringUtil.isEmpty(nickName)) {
			nickNameEdit.setText(nickName);
			Editable nickEdit = nickNameEdit.getText();
			Selection.setSelection(nickEdit, nickEdit.length());
		}
		// Only the button drawables change here. The group's checked state is untouched, so
		// userGender keeps the model's value until the user taps a radio. Any value other than
		// GENDER_MALE is drawn as female.
		if (userGender == GENDER_MALE) {
			maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_box2_n"));
			femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_box1_n"));
		} else {
			femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_box2_n"));
			maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_box1_n"));
		}
		showUserIcon();
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		userEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s. Any non-empty text shows the suggestion
				// box and rebuilds it, and clearing the field hides it.
				Editable editable = userEmailEdit.getText();
				int len = editable.length();
				if (len > 0) {
					regEmailBox.setVisibility(View.VISIBLE);
					notifyData(editable.toString());
				}else{
					regEmailBox.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		 regEmailList.setOnItemClickListener(new OnItemClickListener(){

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                // Takes the suggestion at the clicked position from the adapter's current
	                // list, which notifyData last set. The caret then moves to the end and the box
	                // is hidden.
	                userEmailEdit.setText(regLoginListAdapter.getEmailSections().get(position));
	                Editable regEmail = userEmailEdit.getText();
	                Selection.setSelection(regEmail, regEmail.length());
                    regEmailBox.setVisibility(View.GONE);
	            }
	            
	        });
		// Only the nickname is validated on this path. The email and password fields are not read,
		// and the update task sends no email or password.
		saveInfoSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit box is read back whether or not the model supplied a nickname, and goes
				// into the rule and length checks below.
				nickName = nickNameEdit.getText().toString().trim();
				MCLogUtil.d("tag", "nickName2-->"+nickName);
				if (!StringUtil.isNickNameMatchRule(nickName)) {
					warnMessageById("user_nickname_content_error");
					return;
				}
				if (!StringUtil.checkNickNameMinLen(nickName,
						nickNameMinLen)
						|| !StringUtil
								.checkNickNameMaxLen(
										nickName,
										nickNameMaxLen)) {
					warnMessageById("user_nickname_length_error");
					return;
				}
				// A photo chosen or taken through the base class sets iconPath, and that path
				// replaces the model's icon. Otherwise the icon received in the intent is sent
				// back.
				if (iconPath != null) {
					userIcon = iconPath;
				}
				userInfoModel.setIcon(userIcon);
				userInfoModel
						.setNickname(nickName);
				userInfoModel.setGender(userGender);
				userInfoModel.setSignature("");
				MCLogUtil.d("tag", "nickName3-->"+userInfoModel.getNickname());
				// The model is passed as the parameter, but the task reads the activity's
				// userInfoModel field, which is the same object.
				new UpdateAsyncTask().execute(userInfoModel);
			}
		});
		registerNowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the suggestion box before validating so a warning is not covered by it.
				regEmailBox.setVisibility(View.GONE);
				// The email is checked as typed, without trimming. The format check comes first,
				// so an address that is both malformed and too long reports the format error.
				String email = userEmailEdit.getText().toString();
				if (!StringUtil.isEmail(email)) {
					warnMessageById("user_email_format_error_warn");
					return;
				}
				if (email.length() > emailMaxLen) {
					warnMessageById("user_email_length_error_warn");
					return;
				}
				String password = userPwdEdit.getText().toString();
				if (password.length() < pwdMinLen
						|| password.length() > pwdMaxLen) {
					warnMessageById("user_password_length_error_warn");
					return;
				}
				if (!StringUtil.isPwdMatchRule(password)) {
					warnMessageById("user_password_format_error_warn");
					return;
				}
				// From here on, only the MD5 digest of the password is kept in the model and sent
				// with the request.
				password = MD5Util.toMD5(password);
				// Unlike the save path, the nickname is not trimmed here, so surrounding spaces
				// count toward the rule and length checks.
				nickName = nickNameEdit.getText().toString();
				if (!StringUtil.isNickNameMatchRule(nickName)) {
					warnMessageById("user_nickname_content_error");
					return;
				}
				if (!StringUtil.checkNickNameMinLen(nickName,
						nickNameMinLen)
						|| !StringUtil
								.checkNickNameMaxLen(
										nickName,
										nickNameMaxLen)) {
					warnMessageById("user_nickname_length_error");
					return;
				}
				if (iconPath != null) {
					userIcon = iconPath;
				}
				userInfoModel.setIcon(userIcon);
				userInfoModel.setEmail(email);
				userInfoModel.setPwd(password);
				userInfoModel
						.setNickname(nickName);
				userInfoModel.setGender(userGender);
				userInfoModel.setSignature("");
				// Executed with no arguments. The task reads every value from the activity's
				// userInfoModel, platformId and platformUserId.
				new SaveRegisterAsyncTask().execute();
			}
		});
		cancelSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		takePhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhotoListener();
			}
		});
		localPhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localPhotoListener();
			}
		});
		genderRdg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Only the male radio's id is matched. Any other checked id, including the
						// female one, sets GENDER_FEMALE and swaps the drawables.
						if (checkId == maleRadio.getId()) {
							maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
							femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
							userGender = GENDER_MALE;
						} else {
							femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
							maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
							userGender = GENDER_FEMALE;
						}
					}
				});
		nickNameEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hides the soft keyboard when Enter arrives. Returning false leaves the key to
				// the field's default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
	}


	private void showUserIcon() {
		// The request URL is the base URL and the icon path joined directly, formatted for a
		// 100x100 image. The loaded drawable is applied through mHandler.post, not set in the
		// callback itself. A null image leaves the header as it was.
		ImageCache.getInstance(this).loadAsync(
				ImageCache.formatUrl(userBaseUrl + userIcon, "100x100"),
				new ImageCache.ImageCallback() {
					@Override
					public void onImageLoaded(final Drawable image, String url) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (image != null) {
									headerImg.setBackgroundDrawable(image);
								}
							}
						});
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: backEventClickListener runs, then back(), and true is returned. Every
		// other key goes to the superclass and returns its result.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backEventClickListener();
			back();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private void notifyData(String email){
		// Builds the suggestion list from the typed text. The adapter is then given the new list
		// and told to redraw.
		ArrayList<String> emailArray = EmailResourceConstant.getResourceConstant().convertEmail(email);
		regLoginListAdapter.setEmailSections(emailArray);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
	}

	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("warn_update", this);

		}

		@Override
		protected String doInBackground(UserInfoModel... params) {
			String errorInfo = null;
			UserService userService = new UserServiceImpl(
					AuthorizationSuccActivity.this);
			// params[0] is only tested for null. The values sent come from the activity's field,
			// with -1L as the final argument.
			if (params[0] != null) {
				MCLogUtil.d("UpdateAsyncTask", "nickName update-->"+userInfoModel.getNickname());
				errorInfo = userService.updateUser(userInfoModel.getNickname(),
						userInfoModel.getIcon(), userInfoModel.getGender(),
						userInfoModel.getSignature(), -1L);
			}
			return errorInfo;
		}

		@Override
		protected void onPostExecute(String errorInfo) {
			hideProgressDialog();
			// A null result means success: a message is shown, the notification is cleared and the
			// screen closes. An empty string fails silently and keeps the screen open. Any other
			// string is converted by MCErrorUtil into a message.
			if (errorInfo != null) {
				if (!errorInfo.equals("")) {
					warnMessageByStr(MCErrorUtil.convertErrorCode(
							AuthorizationSuccActivity.this, errorInfo));
				}
			} else {
				warnMessageById("user_update_succ");
				clearNotification();
				back();
			}
		}
	}

	class SaveRegisterAsyncTask extends AsyncTask<UserInfoModel, Void, UserInfoModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("warn_update", this);

		}

		@Override
		protected UserInfoModel doInBackground(UserInfoModel... params) {
			UserService userService = new UserServiceImpl(
					AuthorizationSuccActivity.this);
			return userService
					.regUserByOpenPlatform(AuthorizationSuccActivity.this.userInfoModel
							.getEmail(),
							AuthorizationSuccActivity.this.userInfoModel
									.getIcon(),
							AuthorizationSuccActivity.this.userInfoModel
									.getPwd(),
							AuthorizationSuccActivity.this.userInfoModel
									.getGender(),
							AuthorizationSuccActivity.this.userInfoModel
									.getNickname(), platformId,
							platformUserId);
		}

		@Override
		protected void onPostExecute(UserInfoModel userInfoModel) {
			hideProgressDialog();
			// A non-empty error code keeps the screen open with the converted message, and
			// anything else counts as registered. When the service returns null, the
			// update-success message is shown and back() runs without clearNotification.
			if (userInfoModel != null) {
				if (userInfoModel.getErrorCode() != null
						&& !"".equals(userInfoModel.getErrorCode())) {
					warnMessageByStr(MCErrorUtil.convertErrorCode(
							AuthorizationSuccActivity.this,
							userInfoModel.getErrorCode()));
				} else {
					warnMessageById("user_register_succ");
					clearNotification();
					back();
				}
			} else {
				warnMessageById("user_update_succ");
				back();
			}
		}
	}

	/**
	 * Exit hooks required by the base class. Both do nothing here.
	 */
	@Override
	protected void exitNoSaveEvent() {

	}

	@Override
	protected void exitSaveEvent() {

	}

	/**
	 * Always reports no unsaved changes.
	 */
	@Override
	protected boolean exitCheckChanged() {
		return false;
	}

	@Override
	protected void updateUIAfterUpload() {
		// Skips a missing or recycled bitmap, since drawing a recycled one fails.
		if (bitmap != null && !bitmap.isRecycled()) {
			headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary photo files and the preview bitmap are released after the superclass has
		// finished its own teardown.
		clearTempFile();
		clearMemory();

	}

	@Override
	protected void clearMemory() {
		// Recycles the preview bitmap at most once. The isRecycled check guards against a second
		// call.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
