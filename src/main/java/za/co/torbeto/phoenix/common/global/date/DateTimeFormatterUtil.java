/*
 * Static helpers that turn java.time values into fixed text layouts, plus one that builds a date
 * in the month before a given date. Each formatter is built once from a pattern and shared by the
 * methods. DateTimeFormatter objects are immutable, so one static instance can be used across
 * threads. Patterns built with ofPattern and no locale take month and day names from the default
 * locale.
 */
package za.co.torbeto.phoenix.common.global.date;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

public class DateTimeFormatterUtil {
	private DateTimeFormatterUtil() {
	}

	/**
	 * Lowercase "eee" and uppercase "EEE" (on LOCAL_DATE_FORMATTER) both print the short
	 * day-of-week name in this position.
	 */
	private static final DateTimeFormatter COMPREHENSIVE_FORMAT = DateTimeFormatter.ofPattern("dd MMM-yy eee HH'h'mm");
	private static final DateTimeFormatter SIMPLE_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy");
	private static final DateTimeFormatter SIMPLE_TIME_FORMAT = DateTimeFormatter.ofPattern("HH'h'mm");
	private static final DateTimeFormatter TIME_WITHOUT_DAY_OF_WEEK = DateTimeFormatter.ofPattern("dd MMM-yy HH'h'mm");
	private static final DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern("dd MMM-yy EEE");
	private static final DateTimeFormatter SIMPLE_DASH_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MF_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DAY_FULL_MONTH_YEAR = DateTimeFormatter.ofPattern("dd MMMM yyyy");
	/**
	 * Ten digits, month through second, with no year. P15 below keeps only month and day.
	 */
	private static final DateTimeFormatter ISO_8583_P7_FORMAT = DateTimeFormatter.ofPattern("MMddHHmmss");
	private static final DateTimeFormatter ISO_8583_P15_FORMAT = DateTimeFormatter.ofPattern("MMdd");

	public static String getFormattedTimeStamp(LocalDateTime dt) {
		return dt.format(COMPREHENSIVE_FORMAT);
	}

	public static String getFormattedDate(LocalDateTime dt) {
		return dt.format(SIMPLE_FORMAT);
	}

	public static String getTime(LocalDateTime dt) {
		return dt.format(SIMPLE_TIME_FORMAT);
	}

	public static String getNotificationLocalDate(LocalDate dt) {
		return dt.format(LOCAL_DATE_FORMATTER);
	}

	/**
	 * Returns the given day in the month before endDate, moving back a year when endDate is in
	 * January. For example, endDate in January of year Y with day 31 gives 31 December of Y-1.
	 * LocalDate.of throws DateTimeException when the day does not exist in that month, such as day
	 * 30 when the month before is February.
	 */
	public static LocalDate getDateForAGivenDay(int day, LocalDate endDate) {

		int month = endDate.getMonthValue();
		int year = endDate.getYear();
		int newMonth = (month == 1) ? 12 : month - 1;
		if (newMonth == 12) {
			year--;
		}

		return LocalDate.of(year, newMonth, day);
	}

	public static String getTimeWithoutDayOfWeek(LocalDateTime dt) {
		return dt.format(TIME_WITHOUT_DAY_OF_WEEK);
	}

	public static String getSimpleDashFormatted(LocalDate date) {
		return date.format(SIMPLE_DASH_FORMAT);
	}

	public static String getMFDateFormatted(LocalDate date) {
		return date.format(MF_DATE);
	}

	/**
	 * Accepts any TemporalAccessor. Values lacking day, month or year fields, such as a LocalTime,
	 * make format throw.
	 */
	public static String getDayMonthYear(TemporalAccessor tempRef) {
		return DAY_FULL_MONTH_YEAR.format(tempRef);
	}

	public static String getIso8583P7Formatted(LocalDateTime date) {
		return date.format(ISO_8583_P7_FORMAT);
	}

	public static String getIso8583P15Formatted(LocalDate date) {
		return date.format(ISO_8583_P15_FORMAT);
	}

}
