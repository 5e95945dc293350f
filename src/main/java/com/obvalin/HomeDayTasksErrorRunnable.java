/*
 * Runnable that shows a failed day-tasks request on the home screen: run passes the error's
 * message, followed by the localized canceled text, to HomeActivity.showTasksError.
 */
package com.obvalin;

import com.obvalin.appdata.Restring;
import com.obvalin.retrofit2.APIError;

class HomeDayTasksErrorRunnable implements Runnable {

	final HomeDayTasksResolver resolver;
	final APIError error;

	HomeDayTasksErrorRunnable(HomeDayTasksResolver resolver, APIError error) {
		this.resolver = resolver;
		this.error = error;
	}

	public void run() {
		HomeActivity.showTasksError(resolver.activity, error.getMessage() + Restring.getString(resolver.activity, R.string.canceled_text));
	}
}
