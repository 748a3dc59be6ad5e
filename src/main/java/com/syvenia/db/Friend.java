/*
 * A contact row as FriendDao stores it; Serializable so that a screen can receive it as the
 * "friend" intent extra.
 */
package com.syvenia.db;

import java.io.Serializable;

public class Friend implements Serializable {
	private String friendUserId;
	/**
	 * One of the Constants FriendType, StrangerType or BlockType, and the only field that can
	 * change after construction.
	 */
	private int friendType;
	private String speak;
	private String learn;

	public Friend(String friendUserId, int friendType, String speak, String learn) {
		this.friendUserId = friendUserId;
		this.friendType = friendType;
		this.speak = speak;
		this.learn = learn;
	}

	public String getFriendUserId() {
		return friendUserId;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getSpeak() {
		return speak;
	}

	public String getLearn() {
		return learn;
	}
}
