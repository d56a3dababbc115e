/*
 * Holds paging, a project-name filter and other list-query values as a Serializable bean whose
 * field initializers act as defaults when the empty constructor is used: page 0, page size 10, an
 * empty project name, and fixed AreaCode, IsGGOrGS and UserID numbers.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class UserZTBInfoListParams implements Serializable {
	private int AreaCode = 370201;
	private int IsGGOrGS = 1;
	/**
	 * MethodCall has no initializer, so it stays null unless set.
	 */
	private String MethodCall;
	private int PageNum = 0;
	private int PageSize = 10;
	private String ProjectName = "";
	private int UserID = 105168;

	public UserZTBInfoListParams() {
	}

	/**
	 * Every default, the fixed numbers included, is replaced here, so callers of this constructor
	 * must supply all seven values themselves.
	 */
	public UserZTBInfoListParams(int AreaCode, int IsGGOrGS, String MethodCall, int PageNum, int PageSize, String ProjectName, int UserID) {
		this.AreaCode = AreaCode;
		this.IsGGOrGS = IsGGOrGS;
		this.MethodCall = MethodCall;
		this.PageNum = PageNum;
		this.PageSize = PageSize;
		this.ProjectName = ProjectName;
		this.UserID = UserID;
	}

	public int getAreaCode() {
		return AreaCode;
	}

	public void setAreaCode(int areaCode) {
		AreaCode = areaCode;
	}

	public int getIsGGOrGS() {
		return IsGGOrGS;
	}

	public void setIsGGOrGS(int isGGOrGS) {
		IsGGOrGS = isGGOrGS;
	}

	public String getMethodCall() {
		return MethodCall;
	}

	public void setMethodCall(String methodCall) {
		MethodCall = methodCall;
	}

	public int getPageNum() {
		return PageNum;
	}

	public void setPageNum(int pageNum) {
		PageNum = pageNum;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}
}
