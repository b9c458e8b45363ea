/*
 * Gives the Hanukkah, Father's Day and Mother's Day timestamps for the current year from a fixed
 * table covering 2014 to 2017. Each constant is built once, when the class loads, as local
 * midnight in the default time zone. Each getter then switches on the current calendar year to
 * pick the matching constant.
 */
package com.torletor.sentientproducts.android.youwish.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HolidayDates {
	
	/**
	 * Months are zero-based Calendar constants, and the six-argument constructor leaves
	 * milliseconds at zero. getTimeInMillis is therefore exactly midnight of that day, in the time
	 * zone in effect when the class was loaded.
	 */
	public static final long HANUKKAH_2014				= new GregorianCalendar( 2014, Calendar.DECEMBER, 16, 0, 0, 0 )			.getTimeInMillis();
	public static final long HANUKKAH_2015				= new GregorianCalendar( 2015, Calendar.DECEMBER, 6, 0, 0, 0 )			.getTimeInMillis();
	public static final long HANUKKAH_2016				= new GregorianCalendar( 2016, Calendar.DECEMBER, 24, 0, 0, 0 )			.getTimeInMillis();
	public static final long HANUKKAH_2017				= new GregorianCalendar( 2017, Calendar.DECEMBER, 12, 0, 0, 0 )			.getTimeInMillis();
	
	public static final long FATHERS_DAY_2014			= new GregorianCalendar( 2014, Calendar.JUNE, 7, 0, 0, 0 )				.getTimeInMillis();
	public static final long FATHERS_DAY_2015			= new GregorianCalendar( 2015, Calendar.JUNE, 6, 0, 0, 0 )				.getTimeInMillis();
	public static final long FATHERS_DAY_2016			= new GregorianCalendar( 2016, Calendar.JUNE, 4, 0, 0, 0 )				.getTimeInMillis();
	public static final long FATHERS_DAY_2017			= new GregorianCalendar( 2017, Calendar.JUNE, 3, 0, 0, 0 )				.getTimeInMillis();

	public static final long MOTHERS_DAY_2014			= new GregorianCalendar( 2014, Calendar.MAY, 11, 0, 0, 0 )				.getTimeInMillis();
	public static final long MOTHERS_DAY_2015			= new GregorianCalendar( 2015, Calendar.MAY, 10, 0, 0, 0 )				.getTimeInMillis();
	public static final long MOTHERS_DAY_2016			= new GregorianCalendar( 2016, Calendar.MAY, 8, 0, 0, 0 )				.getTimeInMillis();
	public static final long MOTHERS_DAY_2017			= new GregorianCalendar( 2017, Calendar.MAY, 14, 0, 0, 0 )				.getTimeInMillis();
	
	public static long getHanukkahDate() {
		// The value stays 0 when the current year matches none of the four cases, so callers then
		// receive the epoch value rather than a holiday.
		long returnValue = 0;
		
		switch(Calendar.getInstance().get(Calendar.YEAR)) {
			case 2014:
				returnValue = HANUKKAH_2014;
				break;
			case 2015:
				returnValue = HANUKKAH_2015;
				break;
			case 2016:
				returnValue = HANUKKAH_2016;
				break;
			case 2017:
				returnValue = HANUKKAH_2017;
				break;
		}
		
		return returnValue;
	}
	
	public static long getMotherDayDate() {
		// Same year lookup as getHanukkahDate, also returning 0 for a year that has no constant.
		long returnValue = 0;
		
		switch(Calendar.getInstance().get(Calendar.YEAR)) {
			case 2014:
				returnValue = MOTHERS_DAY_2014;
				break;
			case 2015:
				returnValue = MOTHERS_DAY_2015;
				break;
			case 2016:
				returnValue = MOTHERS_DAY_2016;
				break;
			case 2017:
				returnValue = MOTHERS_DAY_2017;
				break;
		}
		
		return returnValue;
	}
	
	public static long getFathersDayDate() {
		// Supporting another year takes both a new constant and a new case in this switch.
		long returnValue = 0;
		
		switch(Calendar.getInstance().get(Calendar.YEAR)) {
			case 2014:
				returnValue = FATHERS_DAY_2014;
				break;
			case 2015:
				returnValue = FATHERS_DAY_2015;
				break;
			case 2016:
				returnValue = FATHERS_DAY_2016;
				break;
			case 2017:
				returnValue = FATHERS_DAY_2017;
				break;
		}
		
		return returnValue;
	}
}
