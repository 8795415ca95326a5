package com.pelmevex.android.ui.activity.delegate;

/**
 * Closes the login and registration screen once a user has signed in elsewhere, such as through
 * a platform sign-in.
 */
public interface RegLoginFinishDelegate {

	/**
	 * Called once a sign-in has succeeded; the implementer finishes its own screen.
	 */
	public void activityFinish();
}
