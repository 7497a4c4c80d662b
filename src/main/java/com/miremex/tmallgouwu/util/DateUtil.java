/*
 * Parses a date string with the deprecated Date(String) constructor and reformats it as
 * "yyyy/MM/dd kk:mm:ss".
 */
package com.miremex.tmallgouwu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String DateFormat(String date) {

		Date d;
		try {
			d = new Date(date);

			int year = d.getYear();
			Date now = new Date();
			int nowyear = d.getYear();

			// kk counts hours from 1 to 24, so midnight is printed as 24:00:00.
			SimpleDateFormat temp = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
			SimpleDateFormat simpletemp = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");

			if (year == nowyear - 1) {
				date = simpletemp.format(d);
			} else {
				date = temp.format(d);
			}

		} catch (Exception e) {

		}

		return date;

	}

}
