/*
 * Stand-in for Fabric, which is not served here: it starts the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class Fabric {
	private static Fabric instance;
	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static Fabric with(Context context, Kit... kits) {
		instance = new Fabric(Arrays.asList(kits));
		return instance;
	}
}
