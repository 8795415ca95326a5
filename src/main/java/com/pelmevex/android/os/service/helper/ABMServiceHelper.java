/*
 * Refreshes forum information from the network on a repeating daemon timer. The constructor builds
 * the board service; onStart schedules the task once, and onDestroy cancels the timer.
 */
package com.pelmevex.android.os.service.helper;

import android.content.Context;

import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;

import java.util.Timer;
import java.util.TimerTask;

public class ABMServiceHelper {

	BoardService boardService;
	
	private Timer timer;
	
	/**
	 * First run after 60,000 ms (one minute), then every 120,000 ms (two minutes), timed from each
	 * actual run.
	 */
	long delay = 1000 * 60;
	long period  = 2* 60 * 1000;
	
	private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
        	boardService.getForumInfoByNet();
        }
    };	
	
	public ABMServiceHelper(Context context) {
		boardService = new BoardServiceImpl(context);
	}

	public void onStart() {
		// The null check matters because a TimerTask can be scheduled only once; a second schedule
		// throws IllegalStateException.
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(task, delay, period);
		}
	}

	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
	}

}
