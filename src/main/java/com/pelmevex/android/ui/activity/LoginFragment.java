/*
 * Runs the email and password login form. The email and a sentinel password are pre-filled from
 * the current stored user, and a suggestion list offers either completions of the typed text or
 * every stored user's email. Typing an exact stored email puts a second sentinel in the password
 * field and keeps that user's stored password in changedPwd. On submit, either sentinel is swapped
 * for its kept value, while a typed password is checked and MD5-hashed. LoginAsyncTask then logs
 * in off the UI thread and, on success, fetches mention friends, optionally opens the target
 * activity and finishes the host. initViews reads userInfoModel, so pre-filling happens only if
 * initData ran first.
 */
package com.pelmevex.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmevex.android.constant.EmailResourceConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.constant.PlatFormResourceConstant;
import com.pelmevex.android.ui.activity.adapter.PlatformLoginAdapter;
import com.pelmevex.android.ui.activity.adapter.RegLoginListAdapter;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements MCConstant {

    private EditText loginEmailEdit;
    private EditText loginPwdEdit;
    private RelativeLayout loginEmailBox;
    private ListView loginEmailList;
    private Button loginSubmitBtn;
    private RelativeLayout loginBox;
    private UserInfoModel userInfoModel;
    private String pwd;
    private GridView gridView;
    /**
     * Shown when the current user has a stored password. A submit that still holds it sends pwd.
     * changeDefaultPwd plays the same role for changedPwd. Both stored values are sent without
     * passing through MD5Util, unlike typed passwords.
     */
    private String defaultPwd = "$%^ &*(";
    private String changeDefaultPwd = "(*& ^%$";
    private String changedPwd;
    private List<UserInfoModel> allUserInfo;
    private MentionFriendService friendService;
    private RegLoginFragmentActivity regLoginActivity;
    private PlatformLoginAdapter platformLoginAdapter;
    private RegLoginListAdapter regLoginListAdapter;
    /**
     * Set by Enter in the email field, which also moves focus to the password field. The password
     * field's next Enter key event sees the flag, skips hiding the soft keyboard once and clears
     * it.
     */
    private boolean isKeyEnterFromEmail = false;

    @Override
    protected void initData() {
        // The host activity has to be a RegLoginFragmentActivity, or this cast throws
        // ClassCastException.
        regLoginActivity = (RegLoginFragmentActivity) activity;
        // Starts empty; notifyData and getUsersByLimit replace its list later.
        regLoginListAdapter = new RegLoginListAdapter(activity,
            new ArrayList<String>(), infoResource);
        UserService userService = new UserServiceImpl(activity);
        // Either result may be null; every later use of userInfoModel and allUserInfo checks for
        // that.
        userInfoModel = userService.getCurrUser();
        allUserInfo = userService.getAllUsers();
        platformLoginAdapter = new PlatformLoginAdapter(activity,
            PlatFormResourceConstant.getMCResourceConstant()
                .getPlatformInfos());
        friendService = new MentionFriendServiceImpl(activity);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
        Bundle bundle) {
        view = inflater.inflate(infoResource.getLayoutId("user_login_panle"),
            container, false);

        loginSubmitBtn = (Button) view
            .findViewById(infoResource.getViewId("user_login_submit_btn"));

        loginEmailEdit = (EditText) view
            .findViewById(infoResource.getViewId("user_login_email_edit"));
        gridView = (GridView) view.findViewById(infoResource
            .getViewId("platform_grid"));
        if (userInfoModel != null && !StringUtil.isEmpty(userInfoModel.getEmail())) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }


        loginPwdEdit = (EditText) view.findViewById(infoResource
            .getViewId("user_login_password_edit"));
        // The field shows only the sentinel, while the real stored value is kept in pwd for the
        // submit handler.
        if (userInfoModel != null && !StringUtil.isEmpty(userInfoModel.getPwd())) {
            // Placeholder text standing in for the stored password
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }

        loginBox = (RelativeLayout) view.findViewById(infoResource.getViewId("user_login_box"));
        loginEmailBox = (RelativeLayout) view.findViewById(infoResource.getViewId("user_login_email_box"));
        loginEmailList = (ListView) view.findViewById(infoResource.getViewId("user_login_email_list"));
        loginEmailList.setAdapter(regLoginListAdapter);

        return view;
    }

    @Override
    protected void initWidgetActions() {
        gridView.setAdapter(platformLoginAdapter);
        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: email format, then email length, then the password. The
                // first failure warns and stops, so no task is started.
                String email = loginEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("user_email_format_error_warn");
                    return;
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("user_email_length_error_warn");
                    return;
                }
                String password = loginPwdEdit.getText().toString();
                // For example, a pre-filled user who taps submit without touching the password
                // sends pwd as it is. A typed "abc123" is checked against pwdMinLen..pwdMaxLen and
                // isPwdMatchRule, then sent as its MD5 hash.
                if (password.equals(defaultPwd)) {
                    password = pwd;
                } else if (password.equals(changeDefaultPwd)) {
                    password = changedPwd;
                } else {
                    if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
                        warnMessageById("user_password_length_error_warn");
                        return;
                    }
                    if (!StringUtil.isPwdMatchRule(password)) {
                        warnMessageById("user_password_format_error_warn");
                        return;
                    }
                    password = MD5Util.toMD5(password);
                }
                new LoginAsyncTask().execute(email, password);
            }
        });
        // Tapping the field removes either sentinel so the user types a fresh password, which is
        // then validated on submit. It also hides the suggestion box.
        loginPwdEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String loginPwd = loginPwdEdit.getText().toString();
                if (loginPwd.equals(changeDefaultPwd)
                    || loginPwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }
            }
        });

        // Same clearing as the click handler, for focus arriving by keyboard or requestFocus
        // rather than a tap.
        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginPwd = loginPwdEdit.getText().toString();
                    if (loginPwd.equals(changeDefaultPwd)
                        || loginPwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!isKeyEnterFromEmail) {
                        regLoginActivity.hideSoftKeyboard();
                    }
                    isKeyEnterFromEmail = false;
                }
                // Returning false lets the Enter key keep its default handling after this listener
                // runs.
                return false;
            }
        });

        loginEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                String loginEmail = loginEmailEdit.getText().toString();
                int len = loginEmail.length();
                // Non-empty text shows domain completions of what was typed; empty text shows all
                // stored emails instead.
                if (len > 0) {
                    notifyData(loginEmail);

                } else if (len == 0) {
                    getUsersByLimit();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from the suggestion list.
                // getPwdByEmail therefore drops a stale sentinel and may set a new one for the
                // current text.
                if (loginEmailEdit.getText().toString().length() > 0) {
                    getPwdByEmail(loginEmailEdit.getText().toString());
                }
            }
        });

        loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail = true;
                }
                return false;
            }
        });

        loginEmailEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String loginEmail = loginEmailEdit.getText().toString();
                showLoginEmailBox(loginEmail);
            }
        });

        loginEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Runs on both gaining and losing focus, so the password field is emptied either way,
            // including a sentinel set by getPwdByEmail. Only gaining focus reopens the suggestion
            // box.
            public void onFocusChange(View v, boolean hasFocus) {
                loginPwdEdit.setText("");
                String loginEmail = loginEmailEdit.getText().toString();
                if (hasFocus) {
                    showLoginEmailBox(loginEmail);
                }
            }
        });

        loginEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                // setText fires the text watcher, which makes the box visible again through
                // notifyData. Hiding the box must therefore come after it. The cursor is moved to
                // the end of the chosen email.
                loginEmailEdit.setText(regLoginListAdapter.getEmailSections()
                    .get(position));
                Editable loginEmail = loginEmailEdit.getText();
                Selection.setSelection(loginEmail, loginEmail.length());
                loginEmailBox.setVisibility(View.GONE);
            }

        });

    }

    /**
     * A complete email or empty text lists all stored users; partial text lists completions. For
     * example, "bob@" fails isEmail, so convertEmail's suggestions for it are shown.
     */
    private void showLoginEmailBox(String loginEmail) {
        if (StringUtil.isEmail(loginEmail) || loginEmail.length() == 0) {
            getUsersByLimit();
        } else {
            notifyData(loginEmail);
        }
    }

    /**
     * Shows the box even when convertEmail returns an empty list.
     */
    private void notifyData(String loginEmail) {
        loginEmailBox.setVisibility(View.VISIBLE);
        ArrayList<String> emailSelections = EmailResourceConstant.getResourceConstant()
            .convertEmail(loginEmail);
        regLoginListAdapter.setEmailSections(emailSelections);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }

    /**
     * With a null user list the box is hidden and the adapter keeps whatever list it had before.
     * An empty list hides the box too.
     */
    private void getUsersByLimit() {
        if (allUserInfo == null) {
            loginEmailBox.setVisibility(View.GONE);
        } else {

            ArrayList<String> emailSelections = new ArrayList<String>();

            // Emails are kept in stored order and duplicates are not removed.
            for (int i = 0; i < allUserInfo.size(); i++) {
                UserInfoModel userInfoModel = allUserInfo.get(i);
                String email = userInfoModel.getEmail();
                emailSelections.add(email);
            }

            if (emailSelections.size() == 0) {
                loginEmailBox.setVisibility(View.GONE);
            } else {
                loginEmailBox.setVisibility(View.VISIBLE);
            }
            regLoginListAdapter.setEmailSections(emailSelections);
            regLoginListAdapter.notifyDataSetChanged();
            regLoginListAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Clears either sentinel first, so an email that matches no stored user leaves the password
     * field empty.
     */
    private void getPwdByEmail(String loginEmail) {
        if (allUserInfo != null) {
            UserInfoModel userInfoModel;
            String email;
            String loginPwd = loginPwdEdit.getText().toString();
            if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                loginPwdEdit.setText("");
            }
            // The loop does not break. If several stored users share the email, the last one with
            // a password sets changedPwd.
            for (int i = 0; i < allUserInfo.size(); i++) {
                userInfoModel = allUserInfo.get(i);
                email = userInfoModel.getEmail();
                // The match is exact and case-sensitive; a user with no stored password gets no
                // placeholder.
                if (email.equals(loginEmail) && !StringUtil.isEmpty(userInfoModel.getPwd())) {
                    loginPwdEdit.setText(changeDefaultPwd);
                    changedPwd = userInfoModel.getPwd();
                }
            }
        }
    }

    /**
     * Takes the email and the prepared password as its two parameters and returns the service's
     * user model, or null.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            regLoginActivity.showProgressDialog("warn_login", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {

            UserService userService = new UserServiceImpl(regLoginActivity);
            UserInfoModel result;
            // Only skips the request when both values are null. A placeholder is shown only for a
            // stored password, so it never stands for a null one.
            if (params[0] == null && params[1] == null) {
                result = null;
            } else {
                result = userService.loginUser(params[0], params[1]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final UserInfoModel result) {
            // The dialog is hidden before the result is checked, so a null result ends with no
            // message shown.
            regLoginActivity.hideProgressDialog();
            super.onPostExecute(result);
            if (result != null) {
                // A non-empty error code means the login failed, and the code is turned into a
                // readable warning. Otherwise the login succeeded.
                if (result.getErrorCode() != null
                    && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCErrorUtil.convertErrorCode(
                        regLoginActivity, result.getErrorCode()));
                } else {
                    regLoginActivity.clearNotification();
                    // The mention-friend fetch runs on its own thread so the UI thread is not
                    // held. Finishing the activity does not wait for it.
                    new Thread() {
                        public void run() {
                            friendService.getFroumMentionFriend(result.getUserId());
                        }
                    }.start();
                    if (regLoginActivity.getGoToActivityClass() != null) {
                        regLoginActivity.goToTargetActivity();
                    }
                    regLoginActivity.finish();

                }
            }
        }

    }

    boolean back() {
        // Returns true (back handled) only when both the suggestion box and the login box are
        // visible, and closes just the suggestion box. Otherwise it returns false so the caller
        // handles back.
        if (loginEmailBox.getVisibility() == View.VISIBLE && loginBox.getVisibility()==View.VISIBLE) {
            loginEmailBox.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
