package com.miremex.library;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil
{
	/**
	 * 获取当前日期
	 */
	public static String getNowDateOnly()
	{
		String t;
		Date d = new Date();
		DateFormat d1 = DateFormat.getDateInstance(DateFormat.SHORT);
		t = d1.format(d);
		return t;
	}
	
	public static String getNowDateAndTime(){
		String t;
		Date d = new Date();
		DateFormat d1 = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
		t = d1.format(d);
		return t;		
	}
	
	/**
	 * 比较两个时间相差的天数
	 * @param late
	 * @param early
	 */
	public static int CompareDataDay(String late,String early){
		
		// Both strings are parsed with the default locale's short date format, the form
		// getNowDateOnly produces; a parse failure returns 0.
		long between_days = 0;
		 try {
			DateFormat d1 = DateFormat.getDateInstance(DateFormat.SHORT);   
			Calendar cal = Calendar.getInstance();   
			cal.setTime(d1.parse(early));   
			long time1 = cal.getTimeInMillis() ;   
			cal.setTime(d1.parse(late));   
			long time2 = cal.getTimeInMillis() ;   
			// Whole days, rounded so that a 23- or 25-hour day across a daylight-saving change still
			// counts as one: 172800000 ms gives 2; a negative result means late is earlier than early.
			between_days=Math.round((time2-time1)/(1000*3600*24.0));
		} catch (ParseException e) {
			e.printStackTrace();
		}   		
		return (int)between_days;
	}
		
}
