/*
 * Holds a user id; MyProfile replaces it whenever settings change.
 */
package com.syvenia.db;

public class User {
	private String userId;

	public User(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
