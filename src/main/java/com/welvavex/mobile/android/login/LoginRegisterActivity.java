package com.welvavex.mobile.android.login;

import android.app.Activity;

/**
 * Logs a user in, or registers one, through the sign-in service.
 */
public class LoginRegisterActivity extends Activity {
}
