/*
 * Turns the stored password into Base64 text for the preferences file and back again.
 */
package com.miremex.library;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible Base64 form of the stored password: it hides the value in the preferences file,
 * it does not secure it.
 */
public class BaseUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String enCode(String str) {
		// NO_WRAP keeps the result on one line: "abc" becomes "YWJj".
		return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** Input that is not Base64 decodes to "". */
	public static String deCode(String str) {
		try {
			return new String(Base64.decode(str, Base64.NO_WRAP), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
