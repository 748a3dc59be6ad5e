/*
 * Builds app-wide state when the process starts and keeps the current User in step with the
 * "settings" preferences. HttpConnService starts last, after instance, frienddao and user exist,
 * because its work reaches them through getInstance.
 */
package com.syvenia.wedate;

import android.app.Application;
import android.content.SharedPreferences;

import com.syvenia.db.FriendDao;
import com.syvenia.db.User;

/** The app: its friend database and the signed-in user, whose id sign-in leaves in the settings ("userid"). */
public class MyProfile extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static MyProfile instance;
	public FriendDao frienddao;
	public User user;
	public String[] speaks;

	public static MyProfile getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		frienddao = new FriendDao(this);
		speaks = getResources().getStringArray(R.array.speaks1);
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		settings.registerOnSharedPreferenceChangeListener(this);
		// Run once by hand so that user exists before any change; afterwards any changed key, not
		// only userid, rebuilds it.
		onSharedPreferenceChanged(settings, "userid");
		HttpConnService.start(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
		user = new User(settings.getString("userid", ""));
	}
}
