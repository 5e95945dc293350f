/*
 * Writes the pending count into the home screen's count view and sets its visibility;
 * HomeNewTaskCountResolver posts it to the UI thread with the parsed number.
 */
package com.obvalin;

import android.view.View;

class HomeNewTaskCountRunnable implements Runnable {

	final HomeNewTaskCountResolver resolver;
	final int count;

	HomeNewTaskCountRunnable(HomeNewTaskCountResolver resolver, int count) {
		this.resolver = resolver;
		this.count = count;
	}

	public void run() {
		HomeActivity.newTaskCountView(resolver.activity).setText(String.valueOf(count));
		// A zero or negative count hides the view.
		HomeActivity.newTaskCountView(resolver.activity).setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}
}
