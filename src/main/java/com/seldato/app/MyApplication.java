/*
 * When the application is created, calls Rm.fillIds with the application context; any exception is
 * printed and startup goes on.
 */
package com.seldato.app;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		try {
            Rm.fillIds(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
