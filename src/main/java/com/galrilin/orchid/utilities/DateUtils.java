/*
 * Converts dates and times between the string layouts the app exchanges with its server and the
 * ones it shows on screen, and does small calendar arithmetic. Each layout has one shared static
 * formatter, and most conversions parse with one formatter and write with another, many
 * lowercasing the result so "PM" becomes "pm". Failures are mostly absorbed: string conversions
 * give "" and conversions to Date or ISO text give null, which the custom field validation treats
 * as an unreadable value. The one shared Calendar is only used inside blocks synchronized on it.
 */
package com.galrilin.orchid.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * @category Date and time utilities
 */
public final class DateUtils {
	/**
	 * Tag passed to AppLog for the warnings below.
	 */
	public static final String LOG_TAG = DateUtils.class.getCanonicalName();

	/**
	 * Shared by getCalendarField and addToDate, which lock on it and reset its zone before each
	 * use, so each call works in the default zone in force at that moment.
	 */
	private static Calendar calendar = Calendar.getInstance();
	
	private static ThreadSafeDateFormat timeAmPmFormat = new ThreadSafeDateFormat(
			"hh:mm a");
	private static ThreadSafeDateFormat dateTimeSecondsAmPmFormat = new ThreadSafeDateFormat(
			"MM/dd/yyyy hh:mm:ss a");
	private static ThreadSafeDateFormat serverDateTimeFormat = new ThreadSafeDateFormat(
			"yyyy-MM-dd hh:mm:ss");
	/**
	 * The ISO-style layout that most conversions pass through; the trailing z is a general time
	 * zone, so it prints names such as GMT and when parsing also accepts offsets such as +0500.
	 */
	private static ThreadSafeDateFormat isoDateTimeFormat = new ThreadSafeDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSz");
	private static ThreadSafeDateFormat time24hFormat = new ThreadSafeDateFormat(
			"HH:mm");
	private static ThreadSafeDateFormat timeAmPmShortFormat = new ThreadSafeDateFormat(
			"hh:mm a");
	private static ThreadSafeDateFormat isoDateFormat = new ThreadSafeDateFormat(
			"yyyy-MM-dd");
	private static ThreadSafeDateFormat dateTimeAmPmFormat = new ThreadSafeDateFormat(
			"yyyy-MM-dd hh:mm a");
	private static ThreadSafeDateFormat monthYearFormat = new ThreadSafeDateFormat(
			"MMM yyyy");
	private static ThreadSafeDateFormat monthNameYearFormat = new ThreadSafeDateFormat(
			"MMMMM yyyy");
	private static ThreadSafeDateFormat slashDateFormat = new ThreadSafeDateFormat(
			"MM/dd/yyyy");
	private static ThreadSafeDateFormat monthDayYearFormat = new ThreadSafeDateFormat(
			"MMM dd yyyy");
	private static ThreadSafeDateFormat monthDayFormat = new ThreadSafeDateFormat(
			"MMM dd");
	private static ThreadSafeDateFormat slashDateTimeAmPmFormat = new ThreadSafeDateFormat(
			"MM/dd/yyyy hh:mm a");
	private static ThreadSafeDateFormat weekdayDayMonthYearFormat = new ThreadSafeDateFormat(
			"EEE, d MMM yyyy");
	private static ThreadSafeDateFormat weekdayNameFormat = new ThreadSafeDateFormat(
			"EEEEEEEEE");
	private static ThreadSafeDateFormat time24hSecondsFormat = new ThreadSafeDateFormat(
			"HH:mm:ss");
	private static ThreadSafeDateFormat weekdayMonthDayYearFormat = new ThreadSafeDateFormat(
			"EEE MMM d, yyyy");
	private static ThreadSafeDateFormat isoDateTimeZoneFormat = new ThreadSafeDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
	/**
	 * Formats the current time as HH:mm:ss and reads the first field, so the result runs from 0 to
	 * 23, e.g. 14 at 2:05 pm.
	 */
	public static int getCurrentHour() {
		final String[] parts = DateUtils.time24hSecondsFormat.formatDate(
				new Date()).split(":");
		return Integer.parseInt(parts[0]);
	}

	public static int getCalendarField(Date date, int field) {
		synchronized (DateUtils.calendar) {
			DateUtils.calendar.setTimeZone(TimeZone.getDefault());
			DateUtils.calendar.setTime(date);
			return DateUtils.calendar.get(field);
		}
	}

	/**
	 * Zero-pads each part below 10, so formatTime(9, 5) gives "09:05"; values of 10 and up are
	 * printed as given.
	 */
	public static String formatTime(int hr, int min) {
		final String minuteString = (min < 10 ? "0" : "")
				+ String.valueOf(min);
		final String hourString = (hr < 10 ? "0" : "")
				+ String.valueOf(hr);

		return hourString + ":" + minuteString;
	}

	/**
	 * monthOfYear is zero-based like Calendar.MONTH and is shifted by one: formatDate(5, 0, 2020)
	 * gives "01/05/2020".
	 */
	public static String formatDate(int dayOfMonth, int monthOfYear, int year) {
		final String dateString = (dayOfMonth < 10 ? "0"
				: "")
				+ String.valueOf(dayOfMonth);
		final String monthString = (monthOfYear + 1 < 10 ? "0"
				: "")
				+ String.valueOf(monthOfYear + 1);

		return monthString + "/" + dateString + "/" + String.valueOf(year);
	}

	public static String formatServerDateTime(String serverDate,
			boolean displayPresentFormat) {
		try {
			if (serverDate == null || serverDate.trim().length() <= 0) {
				return "";
			}

			// With displayPresentFormat the input is "MM/dd/yyyy hh:mm:ss a", e.g. "01/05/2020
			// 02:30:00 PM" becomes "2020-01-05 02:30 pm"; otherwise it is the ISO layout. Null or
			// blank input returns "" before any parse.
			if (displayPresentFormat) {
				final Date isoDate = DateUtils.dateTimeSecondsAmPmFormat
						.parseDate(serverDate);
				return DateUtils.dateTimeAmPmFormat.formatDate(isoDate).toLowerCase();
			} else {
				final Date isoDate = DateUtils.isoDateTimeFormat
						.parseDate(serverDate);
				return DateUtils.dateTimeAmPmFormat.formatDate(isoDate).toLowerCase();
			}
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Error parsing server date format", e);
			// Falls back to converting the date and the time separately with the same flag; each
			// part is "" if it fails too, so input that neither can read comes back as a single
			// space.
			return DateUtils.toIsoDateString(serverDate, displayPresentFormat) + " " + DateUtils.formatTimeOfDayLowercase(serverDate, displayPresentFormat);
		}
	}

	/**
	 * Reads "MM/dd/yyyy"; on failure it prints the stack trace and returns null.
	 */
	public static Date parseDate(String input) {
		Date output = null;
		try {
			output = DateUtils.slashDateFormat.parseDate(input);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output;
	}

	public static Date addToDate(Date date, int field, int value) {
		// The lock keeps setTime, add and getTime from other threads from interleaving. add
		// carries into larger fields, so adding 1 to DAY_OF_MONTH on Jan 31 gives Feb 1.
		synchronized (DateUtils.calendar) {
			DateUtils.calendar.setTimeZone(TimeZone.getDefault());
			DateUtils.calendar.setTime(date);
			DateUtils.calendar.add(field, value);
			return DateUtils.calendar.getTime();
		}
	}

	/**
	 * Advances cal by one day in place. Calendar.roll never carries into larger fields, so month
	 * and year ends are carried by hand: Dec 31 2020 rolls the year to 2021, the month back by 11
	 * to January and the day back by 30, giving Jan 1 2021.
	 */
	public static void rollToNextDay(Calendar cal) {
		if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) == cal
				.get(Calendar.DAY_OF_MONTH)) {
			if (cal.getActualMaximum(Calendar.MONTH) == cal
					.get(Calendar.MONTH)) {
				cal.roll(Calendar.YEAR, true);
				cal.roll(Calendar.MONTH, -cal.get(Calendar.MONTH));
				cal.roll(Calendar.DAY_OF_MONTH, -(cal
						.get(Calendar.DAY_OF_MONTH) - 1));
			} else {
				// Rolling Jan 31 to February pins the day to that month's last day, so the day
				// offset is read after this roll: Feb 29 2020 then rolls back 28 days to Feb 1.
				cal.roll(Calendar.MONTH, true);
				cal.roll(Calendar.DAY_OF_MONTH, -(cal
						.get(Calendar.DAY_OF_MONTH) - 1));
			}
		} else {
			cal.roll(Calendar.DAY_OF_MONTH, true);
		}
	}

	/**
	 * Compares yyyy-MM-dd strings, so any two instants on the same calendar day match; null is
	 * never today.
	 */
	public static boolean isToday(Date time) {
		if (time != null) {
			return DateUtils.isoDateFormat.formatDate(new Date()).equals(
					DateUtils.isoDateFormat.formatDate(time));
		} else {
			return false;
		}
	}

	public static boolean isSameDay(Date first, Date second) {
		if (first != null && second != null) {
			return DateUtils.isoDateFormat.formatDate(first).equals(
					DateUtils.isoDateFormat.formatDate(second));
		} else {
			// Both null gives true; exactly one null gives false.
			return first == second;
		}
	}

	/**
	 * Splits into hour and suffix: 0 gives {"12", "am"}, 9 gives {"9", "am"}, 12 gives {"12",
	 * "pm"} and 13 gives {"1", "pm"}, since hours from 12 up take hour % 12.
	 */
	public static String[] getHourAndAmPm(int hour) {
		String hourAmPm = (hour >= 0 && hour < 12) ? "" + hour + " am" : ""
				+ (hour % 12) + " pm";

		if (hourAmPm.equals("0 am")) {
			hourAmPm = "12 am";
		}

		if (hourAmPm.equals("0 pm")) {
			hourAmPm = "12 pm";
		}
		return hourAmPm.split(" ");
	}

	/**
	 * Parses "hh:mm a" such as "02:30 pm"; with no date in the input the time lands on Jan 1 1970,
	 * which is written in the ISO layout with any "GMT" text removed. Any failure, null input
	 * included, returns null.
	 */
	public static String convertTimeAmPmToIso(String timeAmPm) {
		String result = null;
		try {
			final Date parsedDate = DateUtils.timeAmPmShortFormat
					.parseDate(timeAmPm);
			result = DateUtils.isoDateTimeFormat
					.formatDate(parsedDate).replace("GMT", "");
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * With fromServer the input is "MM/dd/yyyy", so "01/05/2020" gives "2020-01-05"; otherwise it
	 * is an ISO date-time. Null or blank input gives "", and so does any parse failure, after a
	 * warning.
	 */
	public static String toIsoDateString(String originalDate,
			boolean fromServer) {
		try {
			if (originalDate != null && originalDate.trim().length() > 0) {
				if (fromServer) {
					return DateUtils.isoDateFormat.formatDate(
							DateUtils.slashDateFormat.parseDate(originalDate))
							.toLowerCase();
				} else {
					final String trimmed = originalDate.trim();
					String lastSixChars = null;
					// Removes a colon from an offset at the end so the zone parser sees the +0500
					// form: "2020-01-05T10:00:00.000+05:00" becomes
					// "2020-01-05T10:00:00.000+0500". Input shorter than six characters throws
					// here and ends in the catch with "".
					lastSixChars = trimmed.substring(trimmed.length() - 6);
					if (lastSixChars.contains(":")) {
						lastSixChars = lastSixChars.replace(":", "");
						String firstRemaining = trimmed.substring(0,
								trimmed.length() - 6);
						originalDate = firstRemaining + lastSixChars;
					} else {
						originalDate = trimmed;
					}
					return DateUtils.isoDateFormat.formatDate(
							DateUtils.isoDateTimeFormat.parseDate(originalDate))
							.toLowerCase();
				}
			}
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Error parsing server date format", e);
			return "";
		}

		return "";
	}

	/**
	 * Uses a new Calendar in the default zone, so the result is local midnight.
	 */
	public static Date startOfDay(Date dateTime) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(dateTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	/**
	 * Reads "yyyy-MM-dd hh:mm a", e.g. "2020-01-05 02:30 pm", and writes the ISO layout with the
	 * zone names GMT, PDT and PST removed; failure returns null.
	 */
	public static String toIsoDateTimeString(String originalDate) {
		String result = null;
		try {
			final Date parsedDate = DateUtils.dateTimeAmPmFormat.parseDate(originalDate);
			result = DateUtils.isoDateTimeFormat
					.formatDate(parsedDate).replace("GMT", "").replace("PDT", "")
					.replace("PST", "");
		} catch (Exception e) {
		}

		return result;
	}

	public static String formatServerTime(String time, boolean isFromServer) {
		return DateUtils.formatTimeOfDayLowercase(time, isFromServer);
	}

	public static String formatMonthDayYear(Date date) {
		return DateUtils.monthDayYearFormat.formatDate(date);
	}

	/**
	 * With isFromServer it reads an "hh:mm a" time and writes it back in the same pattern, e.g.
	 * "2:05 PM" gives "02:05 pm"; otherwise it takes the time of an ISO date-time. Null, blank or
	 * unreadable input gives "".
	 */
	private static String formatTimeOfDayLowercase(String time,
			boolean isFromServer) {
		try {
			if (time != null && time.trim().length() > 0) {
				if (isFromServer) {
					return DateUtils.timeAmPmShortFormat.formatDate(
							DateUtils.timeAmPmFormat.parseDate(time))
							.toLowerCase();
				} else {
					return DateUtils.timeAmPmShortFormat.formatDate(
							DateUtils.isoDateTimeFormat.parseDate(time))
							.toLowerCase();
				}
			}
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Error parsing server date format", e);
			return "";
		}

		return "";
	}

	public static String formatSlashDate(Date date) {
		return DateUtils.slashDateFormat.formatDate(date);
	}

	/**
	 * Null or empty input returns null without parsing, and a parse failure also returns null, so
	 * callers cannot tell the two cases apart.
	 */
	public static Date parseIsoDateTime(String date) {
		if (date != null && date.length() > 0) {
			try {
				return DateUtils.isoDateTimeFormat
						.parseDate(date);
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Turns "2020-01-05" into the ISO form of midnight on that day, with "GMT" removed; null on
	 * failure.
	 */
	public static String normalizeIsoDate(String date) {
		String result = null;
		try {
			final Date parsedDate = DateUtils.isoDateFormat.parseDate(date);
			result = DateUtils.isoDateTimeFormat
					.formatDate(parsedDate).replace("GMT", "");
		} catch (Exception e) {
		}

		return result;
	}

	public static String formatMonthDay(Date date) {
		return DateUtils.monthDayFormat.formatDate(date);
	}

	/**
	 * Uses the default locale's week numbering and the calendar year, giving text such as "Week 2
	 * 2020".
	 */
	public static String formatWeekOfYear(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return "Week " + calendar.get(Calendar.WEEK_OF_YEAR) + " "
				+ calendar.get(Calendar.YEAR);
	}

	/**
	 * Trims, then turns an ISO date-time into "yyyy-MM-dd HH:mm", e.g.
	 * "2020-01-05T14:30:00.000GMT" gives "2020-01-05 14:30"; null, blank or unreadable input gives
	 * "".
	 */
	public static String formatDateAndTime(String dateTime) {
		String output = "";
		if (dateTime != null) {
			dateTime = dateTime.trim();
			if (!dateTime.equals("")) {
				try {
					final Date parsedDate = DateUtils.isoDateTimeFormat
							.parseDate(dateTime);
					output = (DateUtils.isoDateFormat.formatDate(parsedDate)
							+ " " + DateUtils.time24hFormat
								.formatDate(parsedDate)).toLowerCase();
				} catch (Exception e) {
				}
			}
		}
		return output;
	}

	/**
	 * "14:30" gives "02:30 pm"; unreadable input logs a warning and gives "".
	 */
	public static String convert24hTo12h(String hours) {
		try {
			final Date time = DateUtils.time24hFormat.parseDate(hours);
			return DateUtils.timeAmPmShortFormat.formatDate(time)
					.toLowerCase();
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Cannot parse incoming 24 hour time format", e);
			return "";
		}
	}

	public static String formatMonthYear(Date date) {
		return DateUtils.monthNameYearFormat.formatDate(date);
	}

	/**
	 * "02:30 pm" gives "14:30"; unreadable input logs a warning and gives "".
	 */
	public static String convert12hTo24h(String hours) {
		try {
			final Date time = DateUtils.timeAmPmShortFormat.parseDate(hours);
			return DateUtils.time24hFormat.formatDate(time).toLowerCase();
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Cannot parse incoming 12 hour time format", e);
			return "";
		}
	}

	public static String formatIsoDateTime(Date date) {
		String result = null;
		try {
			result = DateUtils.isoDateTimeFormat.formatDate(date);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * "2020-01-05 02:30 pm" gives "01/05/2020 02:30 pm"; failure logs and gives "".
	 */
	public static String toSlashDateTimeAmPm(String originalDate) {
		try {
			final Date parsedDate = DateUtils.dateTimeAmPmFormat.parseDate(originalDate);
			return DateUtils.slashDateTimeAmPmFormat.formatDate(parsedDate)
					.toLowerCase();
		} catch (Exception e) {
			AppLog.warningWithError(TextHelper.class.toString(),
					"Cannot parse incoming date format", e);
			return "";
		}
	}

	public static String formatIsoDate(Date date) {
		String result = null;
		try {
			result = DateUtils.isoDateFormat.formatDate(date);
		} catch (Exception e) {
		}

		return result;
	}

	public static String formatTimeAmPmLowercase(Date date) {
		try {
			return DateUtils.timeAmPmShortFormat.formatDate(date).toLowerCase();
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG, "Error formatting date",
					e);
			return "";
		}
	}

	/**
	 * Seconds are multiplied by 1000 for milliseconds, so "60" gives one minute after the epoch;
	 * setting the zone afterwards keeps the same instant. Non-numeric or null input gives null.
	 */
	public static Date parseEpochSeconds(String epochSeconds) {
		Date date = null;
		try {
			final Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("GMT"));
			cal.setTimeInMillis(Long.parseLong(epochSeconds) * 1000);
			cal.setTimeZone(TimeZone.getDefault());

			date = cal.getTime();
		} catch (Exception e) {
		}

		return date;
	}

	/**
	 * "2020-01-05" gives "01/05/2020"; failure logs and gives "".
	 */
	public static String toDisplayDate(String originalDate) {
		try {
			final Date parsedDate = DateUtils.isoDateFormat
					.parseDate(originalDate);
			return DateUtils.slashDateFormat.formatDate(parsedDate)
					.toLowerCase();
		} catch (Exception e) {
			AppLog.warningWithError(DateUtils.LOG_TAG,
					"Cannot parse incoming date format", e);
			return "";
		}
	}

	public static String formatWeekdayMonthDayYear(Date date) {
		try {
			return DateUtils.weekdayMonthDayYearFormat.formatDate(date);
		} catch (Exception e) {
			AppLog.warningWithError(TextHelper.class.toString(),
					"Cannot parse incoming date format", e);
			return "";
		}
	}

	public static String formatServerDateTimeDefault(String originalDate) {
		return DateUtils.formatServerDateTime(originalDate, false);
	}

	public static String formatWeekdayDayMonthYear(Date date) {
		try {
			return DateUtils.weekdayDayMonthYearFormat.formatDate(date);
		} catch (Exception e) {
			AppLog.warningWithError(TextHelper.class.toString(),
					"Cannot parse incoming date format", e);
			return "";
		}
	}

	/**
	 * Integer division drops the leftover milliseconds, so 1500 ms gives "1"; the zone change does
	 * not move the instant. Any failure gives null.
	 */
	public static String toEpochSeconds(Date date) {
		String result = null;
		try {
			final Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));

			final long millis = cal.getTimeInMillis();
			result = "" + (millis / 1000);
		} catch (Exception e) {
		}

		return result;
	}

	public static String formatIsoDateDefault(String originalDate) {
		return DateUtils.toIsoDateString(originalDate, false);
	}

	public static String formatTimeOfDayDefault(String originalDate) {
		return DateUtils.formatTimeOfDayLowercase(originalDate, false);
	}

	/**
	 * Steps back to the first day of the date's week; the week ends on the same weekday one week on.
	 */
	public static Date getWeekStart(Date date) {
		// Setting DAY_OF_WEEK moves within the same week and keeps the time of day; where the
		// locale's week starts on Sunday, a Wednesday gives the Sunday before it.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		return calendar.getTime();
	}

	public static String formatIsoDateAsMonthDayYear(String originalDate) {
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
		Date parsedDate=null;
		try {
			parsedDate = simpleDateFormat.parse(originalDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (parsedDate==null)?"":DateUtils.monthDayYearFormat.formatDate(parsedDate);
	}

	/**
	 * Returns the first day of the following week, seven days after what getWeekStart gives, with
	 * the time of day unchanged.
	 */
	public static Date getWeekEnd(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		return calendar.getTime();
	}
}
