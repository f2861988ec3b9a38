/*
 * Stand-in for the Dexati ad client SDK, an ad service that can't be had here and is not
 * rebuilt: initialize(Context), the one member the app calls, shows no ads and does nothing.
 */
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

	public static void initialize(Context context) {
	}
}
