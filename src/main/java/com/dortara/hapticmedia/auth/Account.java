package com.dortara.hapticmedia.auth;

/**
 * The user name and password that the token vending host knows an account by.
 */
public class Account {
	private final String userName;
	private final String password;

	/**
	 * Both values are kept as given; neither is checked for null or empty.
	 */
	public Account(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
