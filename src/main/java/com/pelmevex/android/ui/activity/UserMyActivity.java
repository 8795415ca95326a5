/*
 * Builds the user's personal menu: four buttons open UserMyFavorActivity, UserMyReplyActivity,
 * UserMyInfoActivity and UserMyPwdActivity, a return button closes this screen, and a logout
 * button asks for confirmation first. The confirmation builder is made once in initViews and held
 * in exitAlertDialog. showLogOutDialog creates and shows a new dialog from that builder on each
 * call. userService comes from initData and is used only when the user confirms logout.
 */
package com.pelmevex.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

public class UserMyActivity extends BaseActivity {

    private Button userMyFavorBtn, userMyReplyBtn, userMyPwdBtn;
    private Button userMyInfoBtn;
    private ImageButton userMyReturnBtn, userMyLogoutBtn;
    /**
     * Holds the configured builder, not a dialog; every show creates a new AlertDialog from it.
     */
    protected AlertDialog.Builder exitAlertDialog;
    private UserService userService;

    @Override
    protected void initData() {
        this.userService = new UserServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource.getLayoutId("user_my_main"));
        userMyFavorBtn = (Button) findViewById(infoResource
                .getViewId("user_my_favor_btn"));
        userMyReplyBtn = (Button) findViewById(infoResource
                .getViewId("user_my_reply_btn"));
        userMyInfoBtn = (Button) findViewById(infoResource
                .getViewId("user_my_info_btn"));
        userMyPwdBtn = (Button) findViewById(infoResource
                .getViewId("user_my_pwd_btn"));
        userMyReturnBtn = (ImageButton) findViewById(infoResource
                .getViewId("user_my_return_btn"));
        userMyLogoutBtn = (ImageButton) findViewById(infoResource
                .getViewId("user_my_logout_btn"));


        // The title and message are passed as string resource ids resolved through infoResource.
        exitAlertDialog = new AlertDialog.Builder(this)
                .setTitle(infoResource.getStringId("dialog_tip"))
                .setMessage(infoResource.getStringId("warn_exit"));
        exitAlertDialog.setPositiveButton(
                infoResource.getStringId("dialog_confirm"),
                new DialogInterface.OnClickListener() {
                    // Confirm logs the user out through userService, finishes this screen and then
                    // calls clearNotification, in that order.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        userService.logout();
                        finish();
                        clearNotification();
                    }
                }).setNegativeButton(
                infoResource.getStringId("dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    // Cancel does nothing itself; an AlertDialog button dismisses its dialog after
                    // the listener returns.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


    }

    @Override
    protected void initWidgetActions() {
        // Return only finishes this screen, with no result set.
        userMyReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        userMyFavorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserMyFavorActivity.class);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                // UserMyFavorActivity in that task instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        userMyReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserMyReplyActivity.class);
                // Uses the same flags, for the same reason, as the favorites button.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        userMyInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserMyInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        userMyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserMyPwdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Logout never acts directly; it always goes through the confirmation dialog.
        userMyLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogOutDialog();

            }
        });
    }


    /**
     * create() builds a new dialog on every call, so repeated taps each show a fresh instance.
     */
    private void showLogOutDialog() {
        exitAlertDialog.create().show();
    }

}
