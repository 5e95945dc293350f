package com.obvalin;

import com.obvalin.model.FullDayTaskData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;

/** The day's tasks for the home list; a failure is shown through HomeActivity$44$1. */
class HomeActivity$44 extends ResponseResolver<CommonResponse> {

	final HomeActivity this$0;

	HomeActivity$44(HomeActivity homeactivity) {
		super(homeactivity, false, false);
		this$0 = homeactivity;
	}

	@Override
	public void success(CommonResponse response) {
		this$0.showTasks(response.toResponseModel(FullDayTaskData.class));
	}

	@Override
	public void failure(APIError error) {
		this$0.runOnUiThread(new HomeActivity$44$1(this, error));
	}
}
