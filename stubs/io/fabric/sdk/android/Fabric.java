/*
 * Stand-in for Fabric, which is not served here: it takes the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
