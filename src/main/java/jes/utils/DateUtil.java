package jes.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/**
 * The current date and time as text in the formats the pages, file names and records use.
 */
public final class DateUtil {
	private DateUtil() {
	}

	/** Now in the given SimpleDateFormat pattern, e.g. yyMMddHHmmss. */
	public static String getNow(String pattern) {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe. Times
		// use the JVM's default zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getNowTime() {
		return getNow("yyyy-MM-dd HH:mm:ss");
	}

	/** Now as HHmm. */
	public static String getNowHHMM() {
		return getNow("HHmm");
	}

	/** Now as yyyyMMddHHmmssSSS, for unique file names. */
	public static String getFullTimeStamp() {
		return getNow("yyyyMMddHHmmssSSS");
	}

	/** Today as yyyy-MM-dd (the data date form). */
	public static String getToday() {
		return getNow("yyyy-MM-dd");
	}

	/** Today as yyyyMMdd. */
	public static String getToday2() {
		return getNow("yyyyMMdd");
	}

	/** Now as yyyyMMddHHmmss. */
	public static String getToday3() {
		return getNow("yyyyMMddHHmmss");
	}

	/** Today as yyMMdd. */
	public static String getTodayYYMMDD() {
		return getNow("yyMMdd");
	}

	/** Today plus the given days, as yyyy-MM-dd. */
	public static String getOffsetDay(int days) {
		// Uses the JVM's default zone, as getNow does. A negative count goes back, so -1 gives
		// yesterday.
		return LocalDate.now().plusDays(days).toString();
	}
}
