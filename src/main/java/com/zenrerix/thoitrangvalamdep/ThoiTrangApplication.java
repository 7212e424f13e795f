/*
 * Sets up the Parse client once per process, reading the app id and server URL from string
 * resources and turning on Parse's local datastore.
 */
package com.zenrerix.thoitrangvalamdep;

import android.app.Application;

import com.parse.Parse;

public class ThoiTrangApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse Server and its settings: see backend/start
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url))
				.enableLocalDataStore()
				.build());
	}
}
