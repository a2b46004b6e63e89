package com.welvavex.mobile.android.login;

import com.welvavex.mobile.config.ConfigurationManager;

/**
 * Who is logged in; the user is kept in ConfigurationManager.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public boolean isUserLoggedIn() {
		return ConfigurationManager.userId.get() >= 0;
	}
}
