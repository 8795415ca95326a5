package com.brasanix.forum.android.model;

/**
 * A forum user; the logged-in one is kept in t_user.
 */
public class UserInfoModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long userId;
	private String email;
	private String pwd; // MD5
	private String nickname;
	private String uas; // access secret
	private String uat; // access token
	private String icon;
	private int gender; // 1 male, 0 female, -1 unset
	private int score;
	private int currUser; // 1 = the logged-in user
	private int credits;
	private String signature;
	private String baseUrl; // icon base
	private String platformUserId;
	private boolean register; // platform login: the account is new

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUas() {
		return uas;
	}

	public void setUas(String uas) {
		this.uas = uas;
	}

	public String getUat() {
		return uat;
	}

	public void setUat(String uat) {
		this.uat = uat;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCurrUser() {
		return currUser;
	}

	public void setCurrUser(int currUser) {
		this.currUser = currUser;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getPlatformUserId() {
		return platformUserId;
	}

	public void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}
}
