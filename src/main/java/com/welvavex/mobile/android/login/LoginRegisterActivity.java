/*
 * Shows a prompt, then sends both buttons through signIn, which checks that the trimmed name and
 * email and the raw password are all non-empty before calling the sign-in service. A non-negative
 * id from the service is stored with the name and email in ConfigurationManager and closes the
 * activity. A failure shows a message and leaves the form open for another try.
 */
package com.welvavex.mobile.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.config.ConfigurationManager;

import stub.signin.SignInService;

/**
 * Logs a user in, or registers one, through the sign-in service.
 */
public class LoginRegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		// The caller passes a string resource id; checkLogin passes none.
		((TextView) findViewById(R.id.login_message)).setText(getIntent().getIntExtra("extra_message", R.string.login_prompt));
	}

	public void loginClicked(View sender) {
		signIn(false);
	}

	public void registerClicked(View sender) {
		signIn(true);
	}

	private void signIn(boolean register) {
		String name = ((EditText) findViewById(R.id.login_name)).getText().toString().trim();
		String email = ((EditText) findViewById(R.id.login_email)).getText().toString().trim();
		// Left untrimmed, so spaces count as part of the password.
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.login_fields_required, Toast.LENGTH_SHORT).show();
			return;
		}
		long id = register ? SignInService.register(this, name, email, password) : SignInService.logIn(this, name, email, password);
		// Only a negative id counts as failure.
		if (id < 0) {
			Toast.makeText(this, register ? R.string.register_failed : R.string.login_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// A stored id of 0 or above is what LoginManager.isUserLoggedIn treats as logged in.
		ConfigurationManager.userId.set(id);
		ConfigurationManager.username.set(name);
		ConfigurationManager.userEmail.set(email);
		finish();
	}
}
