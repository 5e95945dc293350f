package com.obvalin;

import com.obvalin.appdata.Restring;
import com.obvalin.retrofit2.APIError;

/**
 * Runs on a posted thread and passes the API error message with the canceled text appended, with
 * no separator.
 */
class HomeActivity$44$1 implements Runnable {

	final HomeActivity$44 this$1;
	final APIError val$error;

	HomeActivity$44$1(HomeActivity$44 homeactivity$44, APIError apierror) {
		this$1 = homeactivity$44;
		val$error = apierror;
	}

	public void run() {
		HomeActivity.access$9900(this$1.this$0, (new StringBuilder()).append(val$error.getMessage()).append(Restring.getString(this$1.this$0, R.string.canceled_text)).toString());
	}
}
