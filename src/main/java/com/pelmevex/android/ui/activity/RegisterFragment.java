/*
 * Registration panel inside RegLoginFragmentActivity, with email and password fields, a toggle
 * that reveals the password, and a list of completed email addresses shown under the email field
 * as the user types. On submit the input is validated, the password is passed through
 * MD5Util.toMD5, and RegAsyncTask calls regUser in the background. On success it opens
 * RegSuccActivity, forwards the host's target class and extras, and finishes the host. The host
 * calls back() so that an open suggestion box is closed before normal back handling.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmevex.android.constant.EmailResourceConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.adapter.RegLoginListAdapter;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class RegisterFragment extends BaseFragment implements MCConstant {

	private Button regSubmitBtn;
	private EditText regEmailEdit;
	private EditText regPwdEdit;
	private ListView regEmailList;
	private RegLoginListAdapter regLoginListAdapter;
	private RelativeLayout regBox;
	private RelativeLayout regEmailBox;
	private RegLoginFragmentActivity regLoginActivity;

	private ImageButton regShowPwdBtn;
	private boolean isRegShowPwd = false;

	@Override
	protected void initData() {
		// The cast requires the host to be RegLoginFragmentActivity, and any other host throws
		// ClassCastException. The adapter starts with an empty list that notifyData later fills.
		regLoginActivity = (RegLoginFragmentActivity) activity;
		regLoginListAdapter = new RegLoginListAdapter(regLoginActivity,
				new ArrayList<String>(), infoResource);
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(infoResource.getLayoutId("user_reg_panle"),container, false);
		regSubmitBtn = (Button) view.findViewById(infoResource
				.getViewId("user_register_submit_btn"));
		regEmailEdit = (EditText) view.findViewById(infoResource
				.getViewId("user_register_email_edit"));
		regPwdEdit = (EditText) view.findViewById(infoResource
				.getViewId("user_register_password_edit"));
		regBox = (RelativeLayout) view.findViewById(infoResource
				.getViewId("user_register_box"));
		regEmailBox = (RelativeLayout) view.findViewById(infoResource
				.getViewId("user_register_email_box"));
		regShowPwdBtn = (ImageButton) view.findViewById(infoResource
				.getViewId("user_show_password_btn"));
		regEmailList = (ListView) view.findViewById(infoResource
				.getViewId("user_register_email_list"));
		regEmailList.setAdapter(regLoginListAdapter);
		
		// back() only consumes the key while regBox is visible, so it is shown as soon as the view
		// is built.
		regBox.setVisibility(View.VISIBLE);
		
		return view;
	}

	@Override
	protected void initWidgetActions() {

		regShowPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips isRegShowPwd, swapping the icon and the input type together. The
				// cursor is put back at the end after each switch.
				if (!isRegShowPwd) {
					regShowPwdBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									infoResource.getDrawableId("input_show_pwd_d")));
					isRegShowPwd = true;
					regPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = regPwdEdit.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					regShowPwdBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									infoResource.getDrawableId("input_show_pwd_n")));
					isRegShowPwd = false;
					regPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					Editable etable = regPwdEdit.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		regPwdEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the password field closes the email suggestions.
				regEmailBox.setVisibility(View.GONE);
			}
		});

		regPwdEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// ENTER asks the host to hide the keyboard. Returning false still lets the
					// field handle the key.
					regLoginActivity.hideSoftKeyboard();
				}
				return false;
			}
		});

		regSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: email format, email length against emailMaxLen, password
				// length, then password rule. Only the first failure is reported. The length
				// bounds are inclusive, so a password exactly pwdMinLen long passes.
				String email = regEmailEdit.getText().toString();
				if (!StringUtil.isEmail(email)) {
					warnMessageById("user_email_format_error_warn");
					return;
				}
				if (email.length() > emailMaxLen) {
					warnMessageById("user_email_length_error_warn");
					return;
				}
				String password = regPwdEdit.getText().toString();
				if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
					warnMessageById("user_password_length_error_warn");
					return;
				}
				
				if (!StringUtil.isPwdMatchRule(password)) {
					warnMessageById("user_password_format_error_warn");
					return;
				}

				// Only the MD5Util.toMD5 result, not the typed text, is passed on to regUser.
				password = MD5Util.toMD5(password);
				new RegAsyncTask().execute(new String[] { email, password });

			}
		});

		regEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the box and rebuilds the suggestions from the current text.
				// Clearing the field hides the box.
				Editable editable = regEmailEdit.getText();
				int len = editable.length();
				if (len > 0) {
					regEmailBox.setVisibility(View.VISIBLE);
					notifyData(editable.toString());
				} else {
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

		regEmailList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Takes the suggestion at the tapped position from the adapter's current
						// list. setText fires onTextChanged, which reopens the box, so the box is
						// hidden again afterwards.
						regEmailEdit.setText(regLoginListAdapter
								.getEmailSections().get(position));
						Editable etable = regEmailEdit.getText();
						Selection.setSelection(etable, etable.length());
						regEmailBox.setVisibility(View.GONE);
					}
				});
	}

	private void notifyData(String key) {
		// convertEmail builds the suggestions for the typed text. The adapter's list is replaced
		// and then both notifications are sent.
		ArrayList<String> tempData = EmailResourceConstant.getResourceConstant().convertEmail(
				key);
		regLoginListAdapter.setEmailSections(tempData);
		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Returns true and hides the suggestions only when both the suggestion box and the panel are
	 * visible. Otherwise it returns false and the host handles back as usual.
	 */
	boolean back() {
		boolean isBack = false;
		if (regEmailBox.getVisibility() == View.VISIBLE
				&& regBox.getVisibility() == View.VISIBLE) {
			regEmailBox.setVisibility(View.GONE);
			isBack = true;
		}
		return isBack;
	}
	
	class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			regLoginActivity.showProgressDialog("warn_register", this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(regLoginActivity);
			// Submit always passes two non-null strings, so from that path regUser is what runs.
			return (params[0] == null && params[1] == null) ? null
					: userService.regUser(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			regLoginActivity.hideProgressDialog();
			// A null result only closes the dialog. An error code that is null or empty means
			// success: notifications are cleared, RegSuccActivity is started with the target
			// extras only when a target class exists, and the host finishes so it is not left
			// behind.
			if (result != null) {
				if (result.getErrorCode() == null
						|| "".equals(result.getErrorCode())) {
					warnMessageById("user_register_succ");
					Intent intent = new Intent(regLoginActivity,
							RegSuccActivity.class);
					regLoginActivity.clearNotification();
					if (regLoginActivity.getGoToActivityClass() != null) {
						intent.putExtra(TAG,
								regLoginActivity.getGoToActivityClass());
						intent.putExtra(GO_PARAM, regLoginActivity.getGoParam());
					}
					startActivity(intent);
					regLoginActivity.finish();
				} else {
					warnMessageByStr(MCErrorUtil.convertErrorCode(
							regLoginActivity, result.getErrorCode()));
				}
			}
		}
	}
}
