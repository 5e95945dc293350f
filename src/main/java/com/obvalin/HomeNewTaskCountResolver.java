package com.obvalin;

import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;

/** Takes the count of pending new tasks (the reply's data) and posts HomeNewTaskCountRunnable to show it. */
class HomeNewTaskCountResolver extends ResponseResolver<CommonResponse> {

	final HomeActivity activity;

	HomeNewTaskCountResolver(HomeActivity activity) {
		super(activity, false, false);
		this.activity = activity;
	}

	@Override
	public void success(CommonResponse response) {
		activity.runOnUiThread(new HomeNewTaskCountRunnable(this, Integer.parseInt(response.getData())));
	}
}
