/*
 * Parses a successful reply as FullDayTaskData and hands it straight to HomeActivity.showTasks. A
 * failure is posted to the UI thread as a runnable that reads the activity back from this
 * resolver's field.
 */
package com.obvalin;

import com.obvalin.model.FullDayTaskData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;

/** The day's tasks for the home list; a failure is shown through HomeDayTasksErrorRunnable. */
class HomeDayTasksResolver extends ResponseResolver<CommonResponse> {

	final HomeActivity activity;

	HomeDayTasksResolver(HomeActivity activity) {
		super(activity, false, false);
		this.activity = activity;
	}

	@Override
	public void success(CommonResponse response) {
		activity.showTasks(response.toResponseModel(FullDayTaskData.class));
	}

	@Override
	public void failure(APIError error) {
		activity.runOnUiThread(new HomeDayTasksErrorRunnable(this, error));
	}
}
