/*
 * Lets the user change their password through old and new password fields, each with a button that
 * switches it between visible and masked input. The save handler checks the new password's length
 * and both passwords' character rules, then hashes both with MD5Util. ChangePwdAsynTask
 * upper-cases the hashes, calls UserService.changeUserPwd off the main thread, and either shows
 * the converted error or finishes the screen.
 */
package com.pelmevex.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

/**
 *  修改密码界面
 *
 */
public class UserMyPwdActivity extends BaseActivity {
	
	private Button backBtn;
	private EditText newPasswordEdit;
	private EditText oldPasswordEdit;
	private Button savePasswordBtn;
	private ImageButton showOldPwdImgBtn;
	private ImageButton showNewPwdImgBtn;

	/**
	 * Log tag used when a save is attempted.
	 */
	private final String TAG = "PasswordSettingActivity";
	/**
	 * When a flag is true, the next tap on its button switches to visible-password input and
	 * clears it; when false, the next tap masks the field again and sets it.
	 */
	private boolean isShowOldPwd = true;
	private boolean isShowNewPwd = true;
	/**
	 * Bounds on the new password's length, checked before its character rule: 6 to 20 characters
	 * pass, 5 warns too short and 21 warns too long.
	 */
	private int pwdMinLen = 6;
	private int pwdMaxLen = 20;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		setContentView(infoResource.getLayoutId("password_setting_activity"));
		newPasswordEdit = (EditText)findViewById(infoResource.getViewId("new_password_edit"));
		oldPasswordEdit = (EditText)findViewById(infoResource.getViewId("old_password_edit"));		
		savePasswordBtn = (Button)findViewById(infoResource.getViewId("save_btn"));
		showOldPwdImgBtn = (ImageButton)findViewById(infoResource.getViewId("old_password_imgBtn"));
		showNewPwdImgBtn = (ImageButton)findViewById(infoResource.getViewId("new_password_imgBtn"));
		backBtn = (Button)findViewById(infoResource.getViewId("back_btn"));
	}
	
	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}		
		});
		//旧密码显示切换按钮
		showOldPwdImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches back to masked text-password input with the input_show_pwd_n icon.
				if(isShowOldPwd == false){
					showOldPwdImgBtn.setBackgroundDrawable(getResources().getDrawable(infoResource.getDrawableId("input_show_pwd_n")));
					//设置该层空间可输入的密码输入类型
					oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_PASSWORD);	
					// The cursor is put back after the last character so typing continues at the
					// end.
					Editable etable = oldPasswordEdit.getText();
					Selection.setSelection(etable, etable.length()); //使光标保持在文字的最后
					isShowOldPwd = true;
				}else{
					// Switches to visible-password input with the input_show_pwd_d icon.
					showOldPwdImgBtn.setBackgroundDrawable(getResources().getDrawable(infoResource.getDrawableId("input_show_pwd_d")));
					oldPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = oldPasswordEdit.getText();
					Selection.setSelection(etable, etable.length()); //使光标保持在文字的最后
					isShowOldPwd = false;
				}
			}
		});
		//新密码显示切换按钮
		showNewPwdImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the old-password button, for the new-password field and its own
				// flag.
				if(isShowNewPwd == false){
					showNewPwdImgBtn.setBackgroundDrawable(getResources().getDrawable(infoResource.getDrawableId("input_show_pwd_n")));
					//设置该层空间可输入的密码输入类型
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length()); //使光标保持在文字的最后
					isShowNewPwd = true;
				}else{
					showNewPwdImgBtn.setBackgroundDrawable(getResources().getDrawable(infoResource.getDrawableId("input_show_pwd_d")));
					newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length()); //使光标保持在文字的最后
					isShowNewPwd = false;
				}
			}
		});
		//保存按钮
		savePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassStr = oldPasswordEdit.getText().toString();
				String newPassStr = newPasswordEdit.getText().toString();
				MCLogUtil.d(TAG, "Saving password change");
				// Checks run in order and stop at the first failure: new length, new character
				// rule, then old character rule; the old password gets no length check.
				if(newPassStr.length() < pwdMinLen){
				    warnMessageById("password_over_short_warn");
				} else if(newPassStr.length() > pwdMaxLen){
				    warnMessageById("password_over_length_warn");
				} else if (!StringUtil.isPwdMatchRule(newPassStr)) {
				    warnMessageById("new_password_invalid_tip");
				} else if (!StringUtil.isPwdMatchRule(oldPassStr)) {
				    warnMessageById("old_password_invalid_tip");
				}else{
					// Both passwords are hashed here, so the task receives only the hashes.
					oldPassStr = MD5Util.toMD5(oldPassStr);
					newPassStr = MD5Util.toMD5(newPassStr);
					new ChangePwdAsynTask().execute(oldPassStr,newPassStr);
				}
			}		
		});
	}
	
	/**
	 * 修改密码异步任务的实现
	 *
	 */
	private class ChangePwdAsynTask extends AsyncTask<String, Void, UserInfoModel>{
		@Override
		protected void onPreExecute() {
			showProgressDialog("warn_change_pwd",this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(UserMyPwdActivity.this);
			// A null result comes back only when both inputs are null, and onPostExecute then
			// shows no message.
			if(params[0] == null && params[1] == null){
				return null;
			}
			String oldPwd = params[0];
			String newPwd = params[1];
			// The hashes are upper-cased before sending, so the service receives the MD5Util
			// output in capitals.
			return userService.changeUserPwd(oldPwd.toUpperCase(), newPwd.toUpperCase());
		}
		
		@Override
		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			// A non-empty error code is shown as a message and the screen stays open; otherwise
			// the success message is shown and the screen finishes.
			if (result != null) {
				if (result.getErrorCode() != null
						&& !"".equals(result.getErrorCode())) {
					warnMessageByStr(MCErrorUtil.convertErrorCode(
							UserMyPwdActivity.this, result.getErrorCode()));
				} else {
					warnMessageById("change_password_succ");
					finish();
				}
			}
		}
	}

}
