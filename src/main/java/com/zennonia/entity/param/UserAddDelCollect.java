/*
 * Bundles an int flag, a key GUID, a project ID and a user ID into one Serializable value; the
 * only constructor takes all four, so every field is set at creation.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class UserAddDelCollect implements Serializable {
	private int IsGGOrGS;
	private String KeyGuid;
	private int ProjectID = 0;
	private int UserID;

	public UserAddDelCollect(int IsGGOrGS, String KeyGuid, int ProjectID, int UserID) {
		this.IsGGOrGS = IsGGOrGS;
		this.KeyGuid = KeyGuid;
		this.ProjectID = ProjectID;
		this.UserID = UserID;

	}

	public int getIsGGOrGS() {
		return IsGGOrGS;
	}

	/**
	 * The parameter is lower-case isGGOrGS, so the bare IsGGOrGS here is the field; the other
	 * setters rely on the same case difference.
	 */
	public void setIsGGOrGS(int isGGOrGS) {
		IsGGOrGS = isGGOrGS;
	}

	public String getKeyGuid() {
		return KeyGuid;
	}

	public void setKeyGuid(String keyGuid) {
		KeyGuid = keyGuid;
	}

	public int getProjectID() {
		return ProjectID;
	}

	public void setProjectID(int projectID) {
		ProjectID = projectID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}
}
