/*
 * Stand-in for the app's sign-in service, which cannot be had here. It keeps its accounts on the
 * device; ids count from 1, -1 refuses.
 */
package stub.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class SignInService {

	private static SharedPreferences users(Context context) {
		return context.getSharedPreferences("signin_users", Context.MODE_PRIVATE);
	}

	public static long register(Context context, String name, String email, String password) {
		SharedPreferences users = users(context);
		if (users.contains(name))
			return -1;
		long id = users.getAll().size() + 1;
		users.edit().putString(name, id + "\n" + email + "\n" + password).commit();
		return id;
	}

	public static long logIn(Context context, String name, String email, String password) {
		String user = users(context).getString(name, null);
		if (user == null)
			return -1;
		String[] fields = user.split("\n", 3);
		return fields[1].equalsIgnoreCase(email) && fields[2].equals(password) ? Long.parseLong(fields[0]) : -1;
	}
}
