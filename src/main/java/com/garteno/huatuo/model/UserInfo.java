/*
 * Keeps the user's login flags, member id and name, password, head image path, coin balance and
 * grade as plain fields. It has no logic beyond getters and setters.
 */
package com.garteno.huatuo.model;

/**
 * 类名：  UserInfo.java
 * 内容简述：  用户信息
 */
public class UserInfo {
	/**	 是否登录 */
	private boolean isLoagined = false;
	/**	 是否第一次登陆 */
	private boolean isFirstLogin;
	/**	 用户ID */
	private String memberId;
	/**	 用户名 */
	private String memberName;
	/**	 用户密码 */
	private String pwd;
	/**	 用户头像 */
	private String headImagePath;
	/**	 用户积分 */
	private String coinRemain;
	/**	 用户等级 */
	private String gradeId;
	
	
	
	public String getHeadImagePath() {
		return headImagePath;
	}
	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	/**
	 * isLoagined starts false from its initializer, and the accessor names keep the field's
	 * spelling, isLoagined and setLoagined.
	 */
	public boolean isLoagined() {
		return isLoagined;
	}
	public void setLoagined(boolean isLoagined) {
		this.isLoagined = isLoagined;
	}
	/**
	 * isFirstLogin has no initializer and so also starts false.
	 */
	public boolean isFirstLogin() {
		return isFirstLogin;
	}
	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	/**
	 * Coin balance and grade are strings, returned as set.
	 */
	public String getCoinRemain() {
		return coinRemain;
	}
	public void setCoinRemain(String coinRemain) {
		this.coinRemain = coinRemain;
	}
	public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	
}
