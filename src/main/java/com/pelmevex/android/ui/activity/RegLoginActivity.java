/*
 * Drives a two-tab screen that either logs a user in or registers a new one by email and password,
 * then optionally opens a follow-up activity. initData reads the intent extras and the saved
 * users, initViews binds the widgets and fills in remembered credentials, and initWidgetActions
 * wires the listeners; this order matters because each step uses what the one before set up. One
 * list adapter feeds the email-suggestion lists on both tabs. Validated input goes to
 * LoginAsyncTask or RegAsyncTask, which call the user service off the main thread and report
 * errors or finish the screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.EmailResourceConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.adapter.RegLoginListAdapter;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Relies on infoResource, GO_PARAM and the dialog and warning helpers supplied through
 * BaseActivity and MCConstant. Resources are looked up by string name, so layout and ids must
 * exist under exactly these names.
 */
public class RegLoginActivity extends BaseActivity implements MCConstant {

    /**
     * Values passed to changeView; any other value falls into its default branch, which shows the
     * login tab.
     */
    public static final int     VIEW_LOGIN_STATE    = 0;
    public static final int     VIEW_REGISTER_STATE = 1;

    /**
     * Also serves as the intent extra key under which a caller passes the Class to open after
     * login.
     */
    private String              TAG                 = "RegLoginActivity";

    /**
     * Created in initData; the login task uses it on a worker thread to fetch the mention-friend
     * list for the new session.
     */
    private MentionFriendService friendService;

    private Button              backBtn;
    private TextView            loginTab;
    private TextView            registerTab;

    private EditText            loginEmailEdit;
    private EditText            loginPwdEdit;

    private EditText            regEmailEdit;
    private EditText            regPwdEdit;

    private Button              loginSubmitBtn;
    private Button              regSubmitBtn;
    private ImageButton         regShowPwdBtn;
    /**
     * Tracks the show/hide state of the register password so each tap of regShowPwdBtn flips the
     * input type and icon.
     */
    private boolean             isRegShowPwd        = false;

    private RelativeLayout      loginBox;
    private RelativeLayout      regBox;
    private RelativeLayout      loginEmailBox;
    private RelativeLayout      regEmailBox;
    private RelativeLayout      regLoginBox;
    private TextView            brasanixLoginWarnText;
    private TextView            targetNameText;

    /**
     * Length limits checked on submit: emails over 64 characters are rejected, and typed passwords
     * must be 6 to 20 characters inclusive.
     */
    private int                 emailMaxLen         = 64;
    private int                 pwdMinLen           = 6;
    private int                 pwdMaxLen           = 20;
    /**
     * Marker texts placed in the login password field instead of a real saved password. If either
     * is submitted unchanged, the matching stored value (pwd or changedPwd) is sent as is, with no
     * MD5 step.
     */
    private String              defaultPwd          = "$%^ &*(";
    private String              changeDefaultPwd    = "(*& ^%$";
    /**
     * Stored password of the current user, loaded in initViews and sent when defaultPwd is
     * submitted.
     */
    private String              pwd;
    /**
     * Stored password of the saved user whose email was last typed exactly, set by getPwdByEmail
     * and sent when changeDefaultPwd is submitted.
     */
    private String              changedPwd;

    private UserInfoModel       userInfoModel;
    private List<UserInfoModel> userInfoModels;

    /**
     * Set when Enter in the email field moves focus to the password field, so the first Enter seen
     * by the password field does not hide the keyboard; that Enter resets it.
     */
    private boolean             isKeyEnterFromEmail = false;
    private int                 viewState           = VIEW_LOGIN_STATE;

    private ListView            regEmailList;
    private ListView            loginEmailList;
    /**
     * A single adapter shared by regEmailList and loginEmailList, so replacing its sections
     * changes what both lists show.
     */
    private RegLoginListAdapter regLoginListAdapter;

    private GridView            gridView;

    /**
     * Target screen and extras read from the launching intent; if the class is null, a successful
     * login just finishes without opening anything.
     */
    private Class<?>            goToActivityClass;
    private HashMap<String, Serializable> goParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before initViews, which reads userInfoModel, userInfoModels and regLoginListAdapter
     * set here.
     */
    protected void initData() {

	    Intent intent = getIntent();
        if (intent != null) {
            // The casts assume the caller stored a Class and a HashMap under these keys.
            goToActivityClass = (Class<?>) intent.getSerializableExtra(TAG);
            goParam = (HashMap<String, Serializable>) intent.getSerializableExtra(GO_PARAM);
        }

        // Starts with an empty list; suggestions are filled in later by notifyData or
        // getUsersByLimit.
        regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(),
                infoResource);

        UserService userService = new UserServiceImpl(this);
        // The current user pre-fills the login form, and all saved users feed the suggestion list
        // and getPwdByEmail.
        userInfoModel = userService.getCurrUser();
        userInfoModels = userService.getAllUsers();
        
        friendService = new MentionFriendServiceImpl(this);
    }

    /**
     * Finds every widget and pre-fills the login form, then opens on the login tab. Must run
     * before initWidgetActions, which attaches listeners to these fields.
     */
    protected void initViews() {

        setContentView(infoResource.getLayoutId("mc_forum_user_register_login_activity"));
        backBtn = (Button) findViewById(infoResource.getViewId("mc_forum_back_btn"));
        loginTab = (TextView) findViewById(infoResource.getViewId("mc_forum_user_login_tab"));
        registerTab = (TextView) findViewById(infoResource.getViewId("mc_forum_user_register_tab"));

        loginSubmitBtn = (Button) findViewById(infoResource
                .getViewId("mc_forum_user_login_submit_btn"));
        regSubmitBtn = (Button) findViewById(infoResource
                .getViewId("mc_forum_user_register_submit_btn"));

        loginEmailEdit = (EditText) findViewById(infoResource
                .getViewId("mc_forum_user_login_email_edit"));

        gridView = (GridView) findViewById(infoResource
                .getViewId("mc_forum_platform_grid"));

        
        // Pre-fills the email only when the current user has a non-empty one.
        if (userInfoModel != null && userInfoModel.getEmail() != null
                && !userInfoModel.getEmail().equals("")) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }

        loginPwdEdit = (EditText) findViewById(infoResource
                .getViewId("mc_forum_user_login_password_edit"));

        // The real stored password is never shown; the field gets the defaultPwd marker and the
        // value is kept in pwd for submission.
        if (userInfoModel != null && userInfoModel.getPwd() != null
                && !userInfoModel.getPwd().equals("")) {
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }

        regEmailEdit = (EditText) findViewById(infoResource
                .getViewId("mc_forum_user_register_email_edit"));
        regPwdEdit = (EditText) findViewById(infoResource
                .getViewId("mc_forum_user_register_password_edit"));

        loginBox = (RelativeLayout) findViewById(infoResource
                .getViewId("mc_forum_user_login_box"));
        regBox = (RelativeLayout) findViewById(infoResource
                .getViewId("mc_forum_user_register_box"));
        loginEmailBox = (RelativeLayout) findViewById(infoResource
                .getViewId("mc_forum_user_login_email_box"));
        regEmailBox = (RelativeLayout) findViewById(infoResource
                .getViewId("mc_forum_user_register_email_box"));
        regLoginBox = (RelativeLayout) findViewById(infoResource
                .getViewId("mc_forum_user_login_register_login_box"));
        brasanixLoginWarnText = (TextView) findViewById(infoResource.getViewId("mc_forum_user_brasanix_login_warn_text"));
        targetNameText = (TextView) findViewById(infoResource.getViewId("mc_forum_email_label_text"));

        regShowPwdBtn = (ImageButton) findViewById(infoResource
                .getViewId("mc_forum_user_show_password_btn"));

        regEmailList = (ListView) findViewById(infoResource
                .getViewId("mc_forum_user_register_email_list"));
        loginEmailList = (ListView) findViewById(infoResource
                .getViewId("mc_forum_user_login_email_list"));

        // Both lists use the same adapter, so the register and login suggestion boxes always show
        // the same email set.
        regEmailList.setAdapter(regLoginListAdapter);
        loginEmailList.setAdapter(regLoginListAdapter);

        // Applies the tab styling and visibility for login, which is also the starting state held
        // in viewState.
        changeView(VIEW_LOGIN_STATE);
    }

    /**
     * Attaches every click, key, focus and text listener; view fields must already be bound by
     * initViews.
     */
    protected void initWidgetActions() {

        loginTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeView(VIEW_LOGIN_STATE);
            }
        });

        registerTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeView(VIEW_REGISTER_STATE);
            }
        });

        // Toggles password visibility on the register field and swaps the icon to match the new
        // state.
        regShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isRegShowPwd) {
                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(
                            infoResource.getDrawableId("mc_forum_board_ico12_n")));
                    isRegShowPwd = true;
                    // Changing the input type redraws the field; the two lines below place the
                    // cursor after the last character so typing continues at the end.
                    regPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    Editable etable = regPwdEdit.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(
                            infoResource.getDrawableId("mc_forum_board_ico11_n")));
                    isRegShowPwd = false;
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = regPwdEdit.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        // Validates the email format, then its length, then the password, and shows a warning and
        // stops at the first check that fails. A marker password is swapped for its stored value;
        // otherwise the typed text must pass the length and rule checks and is MD5-hashed before
        // the task runs.
        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String email = loginEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_forum_user_email_format_error_warn");
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");
                } else {
                    String password = loginPwdEdit.getText().toString();

                    // Example: the field still shows defaultPwd, so password becomes pwd from the
                    // current user and the length and format checks below are skipped.
                    if (password.equals(defaultPwd)) {
                        password = pwd;
                    } else if (password.equals(changeDefaultPwd)) {
                        password = changedPwd;
                    } else {
                        // Example: "abc12" has length 5, which is below pwdMinLen 6, so the length
                        // warning shows and no request is sent.
                        if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
                            warnMessageById("mc_forum_user_password_length_error_warn");
                            return;
                        } else if (!StringUtil.isPwdMatchRule(password)) {
                            warnMessageById("mc_forum_user_password_format_error_warn");
                            return;

                        } else {
                            password = MD5Util.toMD5(password);
                        }
                    }
                    // The email goes to the task as typed, and the password goes either MD5-hashed
                    // or as the stored value.
                    new LoginAsyncTask().execute(email, password);
                }
            }
        });

        // Tapping the password field while it shows a marker clears it so the user types a fresh
        // password, and hides the login suggestion box.
        loginPwdEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String loginPwd = loginPwdEdit.getText().toString();
                if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }
            }
        });

        // Gaining focus by any means, not just a tap, clears a marker password in the same way.
        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginPwd = loginPwdEdit.getText().toString();
                    if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Returns false so the field still gets its normal Enter handling after the keyboard
        // check.
        loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Skips hiding the keyboard once after focus came from the email field's
                    // Enter, then clears the flag so a later Enter hides it.
                    if (!isKeyEnterFromEmail) {
                        hideSoftKeyboard();
                    }
                    isKeyEnterFromEmail = false;
                }
                return false;
            }
        });

        regPwdEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                regEmailBox.setVisibility(View.GONE);
            }
        });

        regPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        // Same checks as login, but with no marker handling: the typed password must always be 6
        // to 20 characters and pass the rule, and it is always MD5-hashed.
        regSubmitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String email = regEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_forum_user_email_format_error_warn");
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");
                } else {
                    String password = regPwdEdit.getText().toString();

                    // A failing length or format check returns before any task starts.
                    if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
                        warnMessageById("mc_forum_user_password_length_error_warn");
                        return;
                    } else if (!StringUtil.isPwdMatchRule(password)) {
                        warnMessageById("mc_forum_user_password_format_error_warn");
                        return;

                    } else {
                        password = MD5Util.toMD5(password);
                    }
                    new RegAsyncTask().execute(email, password);
                }
            }
        });

        // Refreshes suggestions as the user types: a non-empty text gets domain completions, and
        // an empty field gets all saved users' emails.
        loginEmailEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                String loginEmail = loginEmailEdit.getText().toString();

                int len = loginEmail.length();

                // The else branch runs only when the length is 0, since a length is never
                // negative.
                if (len > 0) {
                    notifyData(loginEmail);
                } else if (len == 0) {
                    getUsersByLimit();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // After each edit, checks whether the text exactly matches a saved user's email so
            // that user's stored password can be offered.
            public void afterTextChanged(Editable s) {
                if (loginEmailEdit.getText().toString().length() > 0) {
                    getPwdByEmail(loginEmailEdit.getText().toString());
                }
            }
        });

        // Enter in the email field moves focus to the password field and sets isKeyEnterFromEmail;
        // returning false lets the event continue.
        loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail = true;
                }

                return false;
            }
        });

        loginEmailEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String loginEmail = loginEmailEdit.getText().toString();

                showLoginEmailBox(loginEmail);
            }
        });

        // On both gaining and losing focus the password field is cleared, so a password never
        // stays paired with an edited email; only gaining focus reopens the suggestion box.
        loginEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                // This also removes any marker password, so a remembered password must be brought
                // back through getPwdByEmail by typing a matching email.
                loginPwdEdit.setText("");
                String loginEmail = loginEmailEdit.getText().toString();
                if (hasFocus) {

                    showLoginEmailBox(loginEmail);
                }
            }
        });

        // Shows suggestions while the register email has text and hides regEmailBox once it is
        // empty; notifyData also makes the login suggestion box visible.
        regEmailEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                Editable editable = regEmailEdit.getText();
                int length = editable.length();

                if (length > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(editable.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Copies the picked suggestion into the register email, moves the cursor to its end and
        // closes the box. The position indexes the adapter's current sections, which both lists
        // share.
        regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String selectedEmail = regLoginListAdapter.getEmailSections()
                        .get(position);
                regEmailEdit.setText(selectedEmail);

                Editable regEmail = regEmailEdit.getText();
                Selection.setSelection(regEmail, regEmail.length());

                regEmailBox.setVisibility(View.GONE);
            }
        });

        loginEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String selectedEmail = regLoginListAdapter.getEmailSections()
                        .get(position);
                loginEmailEdit.setText(selectedEmail);

                Editable loginEmail = loginEmailEdit.getText();
                Selection.setSelection(loginEmail, loginEmail.length());

                loginEmailBox.setVisibility(View.GONE);
            }
        });

        // Tapping the surrounding area closes both suggestion boxes.
        regLoginBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                loginEmailBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A full valid email or an empty field lists the saved users' emails; partial input instead
     * gets completions built from the typed text.
     */
    private void showLoginEmailBox(String loginEmail) {
        if (StringUtil.isEmail(loginEmail) || loginEmail.length() == 0) {

            getUsersByLimit();

        } else {

            notifyData(loginEmail);
        }
    }

    /**
     * Makes the login suggestion box visible and replaces the shared adapter's sections with
     * completions that EmailResourceConstant builds from the input.
     */
    private void notifyData(String inputEmail) {

        loginEmailBox.setVisibility(View.VISIBLE);
        ArrayList<String> emailSelections = EmailResourceConstant.getResourceConstant()
                .convertEmail(inputEmail);

        regLoginListAdapter.setEmailSections(emailSelections);
        regLoginListAdapter.notifyDataSetChanged();
        // Both notifications are sent after the sections are replaced so each list redraws from
        // the new data.
        regLoginListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Lists the emails of all saved users. The box is hidden when there are no saved users, and
     * also when the list is empty.
     */
    private void getUsersByLimit() {

        if (userInfoModels == null) {

            loginEmailBox.setVisibility(View.GONE);

        } else {

            ArrayList<String> emailSelections = new ArrayList<String>();
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                emailSelections.add(email);
            }

            // Example: two saved users give two entries and the box shows; an empty list hides it
            // but still resets the adapter below.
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
     * Clears any marker already in the password field, then for each saved user whose email equals
     * the input exactly and who has a non-empty stored password, puts the changeDefaultPwd marker
     * in the field and keeps that password in changedPwd. If several users match, the last one
     * wins.
     */
    private void getPwdByEmail(String inputEmail) {

        if (userInfoModels != null) {
            String loginPwd = loginPwdEdit.getText().toString();
            // Done first so a marker left from an earlier matching email does not stay once the
            // input no longer matches.
            if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                loginPwdEdit.setText("");
            }
            for (UserInfoModel userInfoModel : userInfoModels) {

                String email = userInfoModel.getEmail();
                if (email.equals(inputEmail) && !StringUtil.isEmpty(userInfoModel.getPwd())) {
                    loginPwdEdit.setText(changeDefaultPwd);
                    changedPwd = userInfoModel.getPwd();
                }
            }
        }
    }

    
    
    /**
     * Back first closes an open suggestion box; only when none is open does the default handling
     * run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back = backEventClickListener();
        }
        // backEventClickListener returns false when it has closed a box, and returning true here
        // then consumes the key so the activity stays open.
        return !back ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false after hiding the suggestion box that belongs to the visible tab, checking the
     * login box before the register box, and true when neither box was open.
     */
    private boolean backEventClickListener() {

        if (loginEmailBox.getVisibility() == View.VISIBLE && loginBox.getVisibility() == View.VISIBLE) {

            loginEmailBox.setVisibility(View.GONE);
            return false;

        } else if (regEmailBox.getVisibility() == View.VISIBLE && regBox.getVisibility() == View.VISIBLE) {

            regEmailBox.setVisibility(View.GONE);
            return false;

        }

        return true;
    }

    /**
     * Starts goToActivityClass, copying each goParam entry into the new intent as an extra under
     * the same key. Does nothing when no target class was given.
     */
    protected void goToTargetActivity() {
        if(goToActivityClass != null){
            Intent intent = new Intent(this,goToActivityClass);
            if (goParam != null) {
                Set<String> keySet = goParam.keySet();
                Iterator<String> it = keySet.iterator();
                String key = null;
                while(it.hasNext()){
                    key = it.next();
                    intent.putExtra(key, goParam.get(key));
                }
            }
            startActivity(intent);
        }
    }

    /**
     * Records the state, then styles the chosen tab as selected and the other as unselected, sets
     * the heading text, and shows only that tab's form. Each branch also hides the other tab's
     * suggestion box.
     */
    private void changeView(int state) {

        viewState = state;
        switch (viewState) {

            case VIEW_LOGIN_STATE:

                loginTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab2_bg")));
                loginTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_selected_color")));
                registerTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab1_bg")));
                registerTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_color")));
                targetNameText.setText(getResources().getString(infoResource.getStringId("mc_forum_user_login")));
                brasanixLoginWarnText.setVisibility(View.VISIBLE);
                loginBox.setVisibility(View.VISIBLE);
                regBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
                break;

            case VIEW_REGISTER_STATE:
                registerTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab2_bg")));
                registerTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_selected_color")));
                loginTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab1_bg")));
                loginTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_color")));
                targetNameText.setText(getResources().getString(infoResource.getStringId("mc_forum_user_register_brasanix")));
                brasanixLoginWarnText.setVisibility(View.GONE);
                loginBox.setVisibility(View.GONE);
                regBox.setVisibility(View.VISIBLE);
                loginEmailBox.setVisibility(View.GONE);
                break;

            // Any value other than the two state constants gets the same look as the login state,
            // although viewState keeps the value that was passed in.
            default:
                loginTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab2_bg")));
                loginTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_selected_color")));
                registerTab.setBackgroundDrawable(getResources().getDrawable(
                        infoResource.getDrawableId("mc_forum_tab1_bg")));
                registerTab.setTextColor(getResources().getColor(
                        infoResource.getColorId("mc_forum_tab_color")));
                targetNameText.setText(getResources().getString(infoResource.getStringId("mc_forum_user_login")));
                brasanixLoginWarnText.setVisibility(View.VISIBLE);
                loginBox.setVisibility(View.VISIBLE);
                regBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs registration off the main thread with params[0] as the email and params[1] as the
     * hashed password, showing a progress dialog for the duration of the call.
     */
    class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_register", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {

            UserService userService = new UserServiceImpl(RegLoginActivity.this);

            // Returns null only when both params are null; onPostExecute then just hides the
            // dialog and shows no message.
            if (params[0] == null && params[1] == null) {
                return null;
            }
            return userService.regUser(params[0], params[1]);// 注册用户
        }

        /**
         * A non-empty error code is turned into a readable message. Otherwise a success message is
         * shown, the activity stored in the intent field is started, and this screen finishes.
         */
        @Override
        protected void onPostExecute(UserInfoModel result) {

            hideProgressDialog();

            // A null result ends here with no feedback beyond closing the dialog.
            if (result != null) {
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCErrorUtil.convertErrorCode(RegLoginActivity.this, result.getErrorCode()));
                } else {
                    warnMessageById("mc_forum_user_register_succ");
                    startActivity(intent);
                    finish();

                }
            }
        }
    }

    /**
     * Runs login off the main thread with params[0] as the email and params[1] as the password
     * value chosen by the submit handler.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_login", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {

            UserService userService = new UserServiceImpl(RegLoginActivity.this);

            if (params[0] == null && params[1] == null) {
                return null;
            }
            return userService.loginUser(params[0], params[1]);// 登录用户
        }

        @Override
        protected void onPostExecute(final UserInfoModel result) {

            hideProgressDialog();
            // A non-empty error code produces a warning and leaves the screen open. Success clears
            // notifications, loads the mention-friend list in the background, opens the target if
            // one was given, and finishes.
            super.onPostExecute(result);
            if (result != null) {
                if (result.getErrorCode() != null
                        && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCErrorUtil.convertErrorCode(RegLoginActivity.this, result.getErrorCode()));
                } else {
                    clearNotification();
                    
                    // 获取可@的好友列表
                    new Thread(){

                        // Runs on a plain thread that is started without being awaited, so
                        // finish() below does not wait for the friend list to load.
                        @Override
                        public void run() {
                            friendService.getFroumMentionFriend(result.getUserId());    
                        }
                        
                    }.start();
                    
                    // goToTargetActivity also checks the class itself; either way, finish() runs
                    // whether or not a target was opened.
                    if(goToActivityClass != null){
                        goToTargetActivity();
                    }
                    finish();
                }
            }
        }
    }
    
    /**
     * Accessors for the target class and extras, which can replace the values read from the intent
     * before a successful login uses them.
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
