/*
 * Base fragment whose onCreateView sets up the load dialog, a handler and the host activity
 * reference. It then calls initData, initViews and initWidgetActions, in that order, and returns
 * the view that initViews built. Unlike the activity bases, it makes no board-cache check before
 * running the hooks. It repeats the activities' toast and progress-dialog helpers, and after
 * startActivity it sets the enter animation on the host activity.
 */
package com.pelmevex.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelmevex.android.ui.widget.ABMLoadDialog;
import com.pelmevex.android.util.ABMInfoResource;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected Handler mHandler;
    protected View view;
    protected ProgressDialog myDialog;
    protected ABMLoadDialog abmLoadDialog;
    /**
     * Set in onCreateView, so the helpers that use it need the view to have been created first.
     */
    protected ABMInfoResource infoResource;

    abstract protected void initData();
    
    abstract protected void initWidgetActions();
    
    abstract protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This runs on every onCreateView, so a fragment whose view is rebuilt runs initData again
        // and gets fresh helpers.
        infoResource = ABMInfoResource.getInstance(this.getActivity());
        abmLoadDialog = new ABMLoadDialog(this.getActivity(), infoResource.getStyleId("loadDialog"));
        
        mHandler = new Handler();
        activity = getActivity();
        
        initData();
        
        // Whatever initViews returns, null included, goes back to the framework as this fragment's
        // view.
        view = this.initViews(inflater, container, savedInstanceState);
        
        initWidgetActions();
        
        return view;
    }
    
    protected void warnMessageById(String warnMessId) {
        Toast.makeText(this.getActivity(), infoResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
        
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like the activity version: Back hides the dialog and cancels an unfinished task, and
     * every key event is consumed.
     */
    protected void showProgressDialog(String messageId, final AsyncTask task) {
        myDialog = new ProgressDialog(this.getActivity());
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(this.getResources().getString(
        		infoResource.getStringId("dialog_tip")));
        myDialog.setMessage(this.getResources().getString(
        		infoResource.getStringId(messageId)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideProgressDialog();
                    if (task != null
                            && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                }

                return true;
            }
        });
        myDialog.show();
    }

    protected void hideProgressDialog() {
        if (myDialog != null)
            myDialog.cancel();
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	
		Activity fragAct = this.getActivity();
		// overridePendingTransition belongs to Activity, so the animation is set on the host;
		// getActivity must be non-null here.
		fragAct.overridePendingTransition(infoResource.getAnimId("push_up_in"), infoResource.getAnimId("press_on_out"));
    }
}
