/*
 * Lets the user view and edit their own profile: a LoadAsyncTask started in initData fills the
 * form through updateView, and the save button checks the nickname and sends the edits through
 * UpdateAsyncTask. Two models are shared by the whole class. userInfoModel holds the last loaded
 * or saved values as the baseline, while currUserInfoModel collects the edits, so exitCheckChanged
 * can compare the two when the user leaves. Gender is 1 for male and 0 for female, and starts at
 * -1 until updateView sets it. iconPath, bitmap, uploadSucc and exitAlertDialog come from
 * BasePhotoPreviewActivity, and this class overrides that base class's exit, upload and cleanup
 * hooks.
 */
package com.pelmevex.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑用户资料界面
 * 
 */
public class UserMyInfoActivity extends BasePhotoPreviewActivity {

    private Button   backBtn;
    private Button   saveBtn;
    private Button   takePhotoBtn;
    private Button   localPhotoBtn;
    private ImageView headerImg;
    private EditText nicknameEdit;
    private RadioGroup genderRdg;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView emailText;

    /**
     * Nickname length bounds passed to StringUtil on save; they are checked only after the
     * character rule passes.
     */
    private int nickNameMaxLen = 20;
    private int nickNameMinLen = 3;
    /**
     * Shown when the profile load returns an error code; confirm retries the load and cancel
     * closes the screen.
     */
    private AlertDialog.Builder reloadDialog;
    /**
     * Baseline of the values last loaded or saved; the load result replaces it, and
     * getUserInfoModel refreshes it after a successful save.
     */
    private UserInfoModel userInfoModel;
    /**
     * Edits in progress: the radio listener and updateView write the gender, and the nickname and
     * icon are copied from the form before saving or comparing.
     */
    private UserInfoModel currUserInfoModel;

    /**
     * Load tasks tracked so onDestroy can cancel them; update tasks are not added here.
     */
    private List<AsyncTask> asyncTaskList;
    /**
     * Set by exitSaveEvent so that a successful update also ends the screen.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
    }

    @Override
    protected void initData() {
        super.initData();

        // The list must exist before the first load task is added, and the reload dialog adds more
        // tasks to it later.
        asyncTaskList = new ArrayList<AsyncTask>();

        LoadAsyncTask loadAsyncTask = new LoadAsyncTask();
        asyncTaskList.add(loadAsyncTask);
        loadAsyncTask.execute();

        setIconType();

        userInfoModel = new UserInfoModel();
        currUserInfoModel = new UserInfoModel();
        // -1 marks the gender as not yet set; updateView replaces it with the loaded value.
        currUserInfoModel.setGender(-1);

    }

    @Override
    protected void initViews() {
        // The layout is set before super.initViews and the lookups below, so findViewById has a
        // view tree to search.
        setContentView(infoResource.getLayoutId("user_info_setting_activity"));
        super.initViews();
        backBtn = (Button) findViewById(infoResource.getViewId("back_btn"));
        saveBtn = (Button) findViewById(infoResource.getViewId("save_btn"));
        takePhotoBtn = (Button) findViewById(infoResource
                .getViewId("take_photo_btn"));
        localPhotoBtn = (Button) findViewById(infoResource
                .getViewId("gallery_pic_btn"));
        emailText = (TextView) findViewById(infoResource.getViewId("email_text"));
        nicknameEdit = (EditText) findViewById(infoResource
                .getViewId("nickname_edit"));
        headerImg = (ImageView) findViewById(infoResource
                .getViewId("user_icon_img"));
        maleRadio = (RadioButton)findViewById(infoResource.getViewId("gender_male_btn"));
        femaleRadio = (RadioButton)findViewById(infoResource.getViewId("gender_female_btn"));
        genderRdg = (RadioGroup)findViewById(infoResource.getViewId("user_gender_btn"));

        initReloadDialog();
    }

    /**
     * Sets up two dialog builders; each becomes a dialog through create() and show() where it is
     * used.
     */
    protected void initReloadDialog() {
        reloadDialog = new AlertDialog.Builder(this).setTitle(
                infoResource.getStringId("dialog_tip")).setMessage(
                infoResource.getStringId("warn_error"));

        reloadDialog.setPositiveButton(
                infoResource.getStringId("dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    // Retry builds a fresh task because an AsyncTask instance can run only once.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LoadAsyncTask loadAsyncTask = new LoadAsyncTask();
                        asyncTaskList.add(loadAsyncTask);
                        loadAsyncTask.execute();
                    }
                });

        reloadDialog.setNegativeButton(
                infoResource.getStringId("dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UserMyInfoActivity.this.finish();
                    }
                });

        exitAlertDialog = new AlertDialog.Builder(this).setTitle(
                infoResource.getStringId("dialog_tip")).setMessage(
                infoResource.getStringId("user_back_warn"));
        // Used when leaving with unsaved edits: confirm throws them away and finishes.
        exitAlertDialog.setPositiveButton(
                infoResource.getStringId("dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        // Cancel only closes the dialog and keeps the user on the form.
        exitAlertDialog.setNegativeButton(
                infoResource.getStringId("dialog_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        // Back asks for confirmation only when exitCheckChanged finds an edit; otherwise the
        // screen finishes at once.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (exitCheckChanged()) {
                    exitAlertDialog.create();
                    exitAlertDialog.show();
                } else {
                    exitNoSaveEvent();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The character rule is checked first, then the length, so a nickname that fails
                // both gets only the content warning.
                String nickName = nicknameEdit.getText().toString();
                if (!StringUtil.isNickNameMatchRule(nickName)) {
                    warnMessageById("user_nickname_content_error");
                } else if (!(StringUtil
                        .checkNickNameMinLen(nickName, nickNameMinLen) && StringUtil
                        .checkNickNameMaxLen(nickName, nickNameMaxLen))) {
                    warnMessageById("user_nickname_length_error");
                } else {
                    // The signature is always sent as an empty string, and unlike the load task
                    // this update task is not tracked in asyncTaskList.
                    currUserInfoModel.setNickname(nickName);
                    currUserInfoModel.setIcon(iconPath);
                    currUserInfoModel.setSignature("");
                    new UpdateAsyncTask().execute(currUserInfoModel);
                }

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
            public void onClick(View arg0) {
                localPhotoListener();
            }
        });
        
        // Any checked id other than the male button counts as female (0); the checked button gets
        // the select2_2 drawable and the other gets select2_1.
        genderRdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == maleRadio.getId()){
                    currUserInfoModel.setGender(1);
                        maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
                        femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
                }else{
                    currUserInfoModel.setGender(0);
                        femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
                        maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
                }
            }
        });
     // 按回车键时收起软键盘
        nicknameEdit.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter, turning off focusability takes focus away from the field before the
                // keyboard is hidden.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    nicknameEdit.setFocusable(false);
                    nicknameEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                }
                // Focusability is restored after every key, and returning false lets the field
                // still handle the event itself.
                nicknameEdit.setFocusable(true);
                return false;
            }
        });
    }
    
    /**
     * 更改View内容
     * @param userInfoModel
     */
    private void updateView(final UserInfoModel userInfoModel) {

        // Fills the form from a loaded model; only LoadAsyncTask calls this, after a load with no
        // error code.
        emailText.setText(userInfoModel.getEmail());
        nicknameEdit.setText(userInfoModel.getNickname());
        Editable nickEdit = nicknameEdit.getText();
        Selection.setSelection(nickEdit, nickEdit.length()); // 使光标保持在文字的最后

        // A gender other than 1 or 0 leaves both radio drawables unchanged, but the value is still
        // copied into currUserInfoModel so the edit model starts equal to the load.
        int gender = userInfoModel.getGender();
        if (gender == 1) {
            maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
            femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
        } else if(gender == 0) {
            maleRadio.setButtonDrawable(infoResource.getDrawableId("select2_1"));
            femaleRadio.setButtonDrawable(infoResource.getDrawableId("select2_2"));
        }
        currUserInfoModel.setGender(gender);
        
        // Requests the icon at 100x100; the callback posts to mHandler so the view is changed on
        // that handler's thread, and a null image keeps the current background.
        ImageCache.getInstance(this).loadAsync(
                ImageCache
                        .formatUrl(userInfoModel.getIcon(), "100x100"),
                new ImageCache.ImageCallback() {

                    public void onImageLoaded(final Drawable image, String url) {
                        UserMyInfoActivity.this.mHandler.post(new Runnable() {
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
    protected void exitNoSaveEvent() {
        // Reached from the back button when nothing changed, and after a successful update.
        this.finish();
    }

    @Override
    protected void exitSaveEvent() {
        // Saves and then leaves: isExit tells UpdateAsyncTask to finish the screen after a
        // success.
        isExit = true;
        new UpdateAsyncTask().execute(currUserInfoModel);
    }

    @Override
    protected boolean exitCheckChanged() {
        // The form is copied into currUserInfoModel first; any non-null iconPath counts as a
        // change, as does a different gender or nickname, so a loaded "Anna" and a typed "Anna "
        // differ.
        getCurrUserInfoModel();
        return iconPath != null || currUserInfoModel.getGender() != userInfoModel.getGender()
                || !currUserInfoModel.getNickname().equals(userInfoModel.getNickname());
    }

    private void getCurrUserInfoModel() {
        // Only the text fields are copied here, because the radio listener already keeps the
        // gender current.
        currUserInfoModel.setNickname(nicknameEdit.getText().toString());
        currUserInfoModel.setIcon(iconPath);
        currUserInfoModel.setSignature(""); // 签名固定设置为空字符串
    }

    private void getUserInfoModel() {
        // Makes the saved values the new baseline, so a later exitCheckChanged finds no change;
        // the email is not copied.
        userInfoModel.setNickname(currUserInfoModel.getNickname());
        userInfoModel.setIcon(currUserInfoModel.getIcon());
        userInfoModel.setSignature(currUserInfoModel.getSignature());
        userInfoModel.setGender(currUserInfoModel.getGender());
    }

    @Override
    protected void updateUIAfterUpload() {
        // Shows the new bitmap only after a successful upload, and only while clearMemory has not
        // recycled it.
        if (bitmap != null && uploadSucc && !bitmap.isRecycled()) {
            headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    @Override
    protected void clearMemory() {
        // The isRecycled check means a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) lets a running load be interrupted; after that the temp file and the bitmap
        // are released.
        if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
            for (AsyncTask asyncTask : asyncTaskList) {
                asyncTask.cancel(true);
            }
        }

        clearTempFile();
        clearMemory();
    }

    /**
     * Sends the edited profile through UserService.updateUser off the main thread while the
     * warn_update progress dialog is shown.
     */
    private class UpdateAsyncTask extends
            AsyncTask<UserInfoModel, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("warn_update", this);
        }

        @Override
        protected String doInBackground(UserInfoModel... params) {
            UserService userService = new UserServiceImpl(UserMyInfoActivity.this);
            if (params[0] == null) {
                return null;
            }
            UserInfoModel userInfoModel = params[0];
            return userService.updateUser(userInfoModel.getNickname(),
                    userInfoModel.getIcon(), userInfoModel.getGender(), userInfoModel.getSignature(), -1l);
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // A null result is success, an empty string shows nothing, and any other string is an
            // error code that MCErrorUtil turns into a message.
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCErrorUtil.convertErrorCode(
                            UserMyInfoActivity.this, result));
                }
            } else {
                // On success the baseline is refreshed and the screen finishes.
                warnMessageById("user_update_succ");
                UserMyInfoActivity.this.getUserInfoModel();
                UserMyInfoActivity.this.exitNoSaveEvent();
            }
            if (isExit && result == null) {
                exitNoSaveEvent();
            }
        }

    }

    /**
     * Fetches the current profile with UserService.getUser while the warn_load progress dialog is
     * shown.
     */
    class LoadAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("warn_load", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(UserMyInfoActivity.this);
            return userService.getUser();
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            // A null result only hides the progress dialog; a null or empty error code means
            // success and fills the form, and any other code offers a retry.
            if (result != null) {
                if (result.getErrorCode() == null
                        || "".equals(result.getErrorCode())) {
                    userInfoModel = result;
                    updateView(result);
                } else {
                    reloadDialog.create();
                    reloadDialog.show();
                }
            }
        }
    }

}
