package com.obvalin;

import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;

/** Takes the count of pending new tasks (the reply's data) and posts HomeActivity$6$1 to show it. */
class HomeActivity$6 extends ResponseResolver<CommonResponse> {

	final HomeActivity this$0;

	HomeActivity$6(HomeActivity homeactivity) {
		super(homeactivity, false, false);
		this$0 = homeactivity;
	}

	@Override
	public void success(CommonResponse response) {
		this$0.runOnUiThread(new HomeActivity$6$1(this, Integer.parseInt(response.getData())));
	}
}
