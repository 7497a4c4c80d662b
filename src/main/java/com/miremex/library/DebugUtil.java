/*
 * Gates all of the app's logging behind one process-wide flag.
 */
package com.miremex.library;

import android.util.Log;

/**
 * Debug switch and log wrapper: logs reach android.util.Log only while the switch is on.
 * ApplicationUtil turns it off at start; APIUtil and MoreActivity read it as the debug mode.
 */
public class DebugUtil {
	/**
	 * Starts true, so anything logged before setDebug(false) still reaches the log.
	 */
	private static boolean DEBUG = true;

	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void i(String tag, String msg) {
		// "" + msg turns a null message into the text "null" instead of passing null to Log.
		if (DEBUG) Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) Log.d(tag, "" + msg);
	}

	public static void v(String tag, String msg) {
		if (DEBUG) Log.v(tag, "" + msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG) Log.w(tag, "" + msg);
	}
}
