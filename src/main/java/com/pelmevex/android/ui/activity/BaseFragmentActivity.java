/*
 * FragmentActivity counterpart of the plain activity base. onCreate builds the same helpers,
 * registers with the application object, and runs initData, initViews and initWidgetActions in
 * order when the board cache has entries. With no cache, only a BaseChannelFragmentActivity (or
 * any subclass of it) still builds its UI, after first initializing the shared date format; every
 * other activity hands off to the channel activity instead. The same dialog, toast, keyboard and
 * transition helpers follow.
 */
package com.pelmevex.android.ui.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelmevex.android.application.ABMApplication;
import com.pelmevex.android.ui.activity.channel.BaseChannelFragmentActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.widget.ABMLoadDialog;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.ABMInfoUtil;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.List;
import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public ABMApplication baseApplication;
    protected Intent intent;
    protected String appKey;
    protected Handler mHandler;
    protected ProgressDialog myDialog;
    protected ABMLoadDialog abmLoadDialog;
    /**
     * Looks up resources by name; it is null until onCreate runs, and every helper here reads it.
     */
    public ABMInfoResource infoResource;
    
    private InputMethodManager imm;

    abstract protected void initViews();

    abstract protected void initWidgetActions();

    abstract protected void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before the hooks so subclass init code can use these helpers, the forum key and the
        // handler.
        infoResource = ABMInfoResource.getInstance(this.getApplicationContext());
        abmLoadDialog = new ABMLoadDialog(this, infoResource.getStyleId("loadDialog"));
        
        imm= (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        
        appKey = new ForumServiceImpl().getForumKey(this);
        mHandler = new Handler();
        baseApplication = (ABMApplication)getApplication();
        // Added even when the hooks are skipped; onDestroy removes it, so finishAllActivity only
        // sees live activities.
        baseApplication.addAcitvity(this);
        // Must come before any content view is set, hence ahead of the init hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Map<Integer, List<BoardModel>> boardMap = ABMGlobalHelper.getInstance(
                this.getApplicationContext()).getAllBoardCacheMap();
        // Null and empty are treated alike: the cache is not ready.
        if (boardMap != null && !boardMap.isEmpty()) {
            initData();
            initViews();
            initWidgetActions();
        } else {
            // instanceof also matches subclasses, so every channel fragment activity builds its UI
            // without a cache.
            if (this instanceof BaseChannelFragmentActivity) {
            	// Runs only on this no-cache path.
            	ABMInfoUtil.initDateFormat();
            	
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
        // Clears the ad GIF state stored under this activity's class name before unregistering.
        MCAdExhibitionHelper.resetGifView(this, getComponentName()
                .getClassName());
        baseApplication.remove(this);
    }

    protected void closeApplication() {
        baseApplication.finishAllActivity();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MCAdExhibitionHelper.checkReceiver(this);
    }
    
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	System.gc();
    }

    protected void warnMessageById(String warnMessId) {
        Toast.makeText(this, infoResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces myDialog with a new spinner each call. Consuming every key keeps Back from reaching
     * the activity; Back closes the dialog and cancels the task if it is non-null and not
     * finished.
     */
    protected void showProgressDialog(String messageId, final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(this.getResources().getString(infoResource.getStringId("dialog_tip")));
        myDialog.setMessage(this.getResources().getString(infoResource.getStringId(messageId)));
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
     * One press closes an open progress dialog; only a second press, with no dialog showing,
     * finishes.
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
     * Focus is moved to the view first so the input method targets it.
     */
    public void showSoftKeyboard(View view) {
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager)
            getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied immediately after launching so it governs this transition.
        overridePendingTransition(infoResource.getAnimId("push_up_in"), infoResource.getAnimId("press_on_out"));
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit pair as finish, so leaving by Back or by code looks the same.
        overridePendingTransition(infoResource.getAnimId("press_on_in"), infoResource.getAnimId("push_down_out"));
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(infoResource.getAnimId("press_on_in"), infoResource.getAnimId("push_down_out"));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    
    
}
