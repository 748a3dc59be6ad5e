/*
 * Called on the main thread with the registration's map that matched.
 */
package com.syvenia.wedate;

import java.util.HashMap;

public interface UpdateNotify {
	void onUpdate(HashMap<String, Object> notify);
}
