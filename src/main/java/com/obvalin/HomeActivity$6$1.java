package com.obvalin;

class HomeActivity$6$1 implements Runnable {

	final HomeActivity$6 this$1;
	final int val$count;

	HomeActivity$6$1(HomeActivity$6 homeactivity$6, int i) {
		this$1 = homeactivity$6;
		val$count = i;
	}

	public void run() {
		HomeActivity.access$1500(this$1.this$0).setText(String.valueOf(val$count));
		// A zero or negative count hides the view; 8 is View.GONE and 0 is View.VISIBLE.
		HomeActivity.access$1500(this$1.this$0).setVisibility(val$count <= 0 ? 8 : 0);
	}
}
