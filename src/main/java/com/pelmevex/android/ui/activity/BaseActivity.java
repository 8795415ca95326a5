/*
 * Base for the plain activities. onCreate sets up shared helpers and registers the activity with
 * the application object. It then runs the subclass hooks initData, initViews and
 * initWidgetActions, in that order, unless the board cache is empty and the activity is not the
 * splash screen; in that case it asks the select helper to open the channel activity instead.
 * Subclasses also get toast helpers, a spinner dialog whose Back key cancels an attached
 * AsyncTask, soft-keyboard helpers, and paired transition animations on startActivity,
 * onBackPressed and finish.
 */
package com.pelmevex.android.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelmevex.android.application.ABMApplication;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.widget.ABMLoadDialog;
import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity {

    public ABMApplication baseApplication;
    protected Intent intent;
    protected String appKey;
    protected Handler mHandler;
    protected ProgressDialog myDialog;
    protected ABMLoadDialog abmLoadDialog;
    /**
     * Resolves style, string and animation ids by resource name; it is set in onCreate, so every
     * helper below depends on onCreate having run.
     */
    public ABMInfoResource infoResource;
    
    private InputMethodManager imm;
    
    private static final int CWJ_HEAP_SIZE = 8 * 1024 * 1024;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

    abstract protected void initViews();

    abstract protected void initWidgetActions();

    abstract protected void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // These are set before the init hooks run, so subclass code in those hooks can use
        // infoResource, abmLoadDialog, appKey and mHandler.
        infoResource = ABMInfoResource.getInstance(this.getApplicationContext());
        abmLoadDialog = new ABMLoadDialog(this, infoResource.getStyleId("loadDialog"));
        
        imm= (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        
        appKey = new ForumServiceImpl().getForumKey(this);
        mHandler = new Handler();
        baseApplication = (ABMApplication)getApplication();
        // Registration happens even when the hooks are skipped below; onDestroy removes the entry
        // again, and closeApplication relies on this list.
        baseApplication.addAcitvity(this);
        // A window feature must be requested before content is added, so this stays ahead of the
        // init hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Map<Integer, List<BoardModel>> boardMap = ABMGlobalHelper.getInstance(
                this.getApplicationContext()).getAllBoardCacheMap();
        // A null or empty board cache counts as not loaded. Only the splash screen then builds its
        // UI; any other activity runs none of its hooks.
        if (boardMap != null && !boardMap.isEmpty()) {
            initData();
            initViews();
            initWidgetActions();
        } else {
            if (this instanceof SplashScreenActivity) {
                initData();
                initViews();
                initWidgetActions();
            } else {
            	//<< 启动 Channel 频道 Activity >>
            	ABMSelectActivityHelper.getInstance(this.getApplicationContext()).startChannelActivity(null);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the ad GIF view kept under this activity's class name, then drops the activity
        // from the application's list.
        MCAdExhibitionHelper.resetGifView(this, getComponentName()
                .getClassName());
        baseApplication.remove(this);
    }

    protected void closeApplication() {
        // Finishes every activity registered through addAcitvity, this one included.
        baseApplication.finishAllActivity();
    }
    
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCAdExhibitionHelper.checkReceiver(this);
    }

    protected void warnMessageById(String warnMessId) {
        // warnMessId is a string resource name, turned into an id through infoResource.
        Toast.makeText(this, infoResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call creates a new dialog and stores it in myDialog. messageId is a string resource
     * name. The key listener returns true for every key, so all keys are consumed while the dialog
     * is shown. Back hides the dialog and, if the task is non-null and not finished, cancels it
     * with interruption allowed.
     */
    protected void showProgressDialog(String messageId, final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(infoResource.getStringId("dialog_tip")));
        myDialog.setMessage(getResources().getString(infoResource.getStringId(messageId)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideProgressDialog();
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                }
                return true;
            }
        });
        myDialog.show();
    }

    protected void hideProgressDialog() {
        if (myDialog != null) myDialog.cancel();
    }

    /**
     * If a progress dialog is showing, only the dialog is closed; the activity finishes only when
     * none is open.
     */
    protected void back() {
        if (myDialog != null && myDialog.isShowing()) {
            this.hideProgressDialog();
        } else {
            finish();
        }
    }
    
    
    public void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public void showSoftKeyboard() {
        imm.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Focus is requested first so the input method attaches to this view.
     */
    public void showSoftKeyboard(View view) {
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager)
            getSystemService(NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only ones from this screen.
        notificationManager.cancelAll();
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Called right after launching so the enter pair applies to this transition.
        overridePendingTransition(infoResource.getAnimId("push_up_in"), infoResource.getAnimId("press_on_out"));
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit pair, shared with finish, plays when leaving this screen.
        overridePendingTransition(infoResource.getAnimId("press_on_in"), infoResource.getAnimId("push_down_out"));
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(infoResource.getAnimId("press_on_in"), infoResource.getAnimId("push_down_out"));
    }
    
}
