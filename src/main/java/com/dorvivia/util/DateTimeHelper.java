/*
 * Parses dates with a new SimpleDateFormat on each call and counts the completed years since a
 * birthday.
 */
package com.dorvivia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

	public static Date parse(String pattern, String text) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * @return 从生日到今天的周岁
	 */
	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Moves the birthday forward by the year difference; if that day still lies ahead, this
		// year's birthday has not come and one year is dropped.
		born.add(Calendar.YEAR, age);
		if (born.after(now)) {
			age--;
		}
		return age;
	}
}
