/*
 * Publishes the running application through a static field, which stays null until onCreate runs.
 */
package com.solrenor.tong.assistant;

import android.app.Application;

public class BaseApplication extends Application {

	public static BaseApplication mApplication=null;
	@Override
	public void onCreate() {
		mApplication=this;
	}
}
