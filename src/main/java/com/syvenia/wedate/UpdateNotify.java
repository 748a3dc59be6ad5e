package com.syvenia.wedate;

import java.util.HashMap;

public interface UpdateNotify {
	void doSomething(HashMap<String, Object> notify);
}
