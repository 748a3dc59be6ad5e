/*
 * A registration: the screen to notify and the map compared against each posted update.
 */
package com.syvenia.wedate;

import android.app.Activity;

import java.util.HashMap;

/** A screen registered with HttpConnService, and the notify map that the updates it waits for carry. */
public class MyActivity {
	public Activity activity;
	public HashMap<String, Object> notify;
}
