package za.co.torbeto.phoenix.common.global.util;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.Weeks;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Utility for date or time comparisons or
 * conversions
 *
 */
public final class DateUtil {

    private static final Logger log = Logger.getLogger(DateUtil.class.getName());

    /**
     * yyyyMMdd with a four-digit year, used to parse the birth date built from an ID number.
     * DateTimeFormatter is immutable, so one shared instance serves every call.
     */
    private static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyyMMdd");

    private DateUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    /**
     * Strip the time of a date object
     *
     * @param date The date you want to strip
     * @return The date object with the time componenet stripped
     */
    public static Date getTemporalDateFromDateTime(Date date) {
        // A null date is returned unchanged.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, and dateFromYearMonthDate takes the same zero-based
            // month, so the value is passed through unchanged.
            date = dateFromYearMonthDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        return date;
    }

    /**
     * Builds midnight in the system default time zone. The month is zero-based as in Calendar, so
     * (y, 0, 15) gives 15 January of year y.
     */
    public static Date dateFromYearMonthDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the millisecond field, which set(...) below does not touch. Without it
        // the result would carry the current milliseconds.
        calendar.clear();

        calendar.set(year, month, date, 0, 0, 0);
        long temporal = calendar.getTimeInMillis();
        return new Date(temporal);
    }

    public static LocalDateTime addSecondsToDate(int seconds, LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.plusSeconds(seconds);
    }

    public static boolean isFutureDate(Date d) {
        if (d == null) {
            return false;
        }
        Date today = new Date();

        return d.after(today);
    }

    public static Date getDateMinusISO8601Duration(Date d, String iso8061Duration) {
        // getSeconds drops any fractional seconds, so "PT1M30.5S" subtracts 90 seconds.
        return substractSecondsFromDate(getDurationFromISO8601String(iso8061Duration).getSeconds(), d);
    }

    public static Duration getDurationFromISO8601String(String iso8061Duration) {
        // Accepts only day-time forms such as "PT2H" or "P1DT3H". Text that does not parse throws
        // DateTimeParseException.
        return Duration.parse(iso8061Duration);
    }

    public static Date substractSecondsFromDate(long ss, Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.SECOND, ((int) ss) * -1);
        return c.getTime();
    }

    public static LocalDate addDaysToDate(int amount, LocalDate date) {
        if (date == null) {
            return null;
        }
        return date.plusDays(amount);
    }

    public static Date addDaysToDate(int amount, Date date) {
        if (date == null) {
            return null;
        }
        // Round-trips through the system default zone, so the time of day is dropped and the
        // result falls at local midnight.
        return toDate(addDaysToDate(amount, toLocalDate(date)));
    }

    public static String getShortDayAndMonth(Date in) {

        if (in == null) {
            return "";
        }
        // A new formatter is made per call because SimpleDateFormat keeps mutable state. Month
        // names follow the default locale, for example "05 Mar".
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        return sdf.format(in);
    }

    public static Date toDate(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        // Midnight at the start of the day in the system default zone.
        return Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date d) {
        if (d == null) {
            return null;
        }
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date d) {
        if (d == null) {
            return null;
        }
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static boolean isTodayOrLater(LocalDate d) {
        if (d == null) {
            return false;
        }
        // "Today" is taken in the system default zone.
        return d.isAfter(LocalDate.now()) || d.isEqual(LocalDate.now());
    }
    public static LocalDateTime getLocalDateTimeFrom(long epochSeconds){
        // Uses a fixed +02:00 offset rather than the system zone. On hosts in another zone the
        // result differs from toLocalDateTime.
        return LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneOffset.of("+02"));
    }
    public static boolean isTomorrowOrLater(Date d) {
        if (d == null) {
            return false;
        }
        Date today = new Date();
        // yyyyMMdd numbers have fixed-width fields ordered from most to least significant, so
        // comparing them as longs compares calendar days and ignores the time.
        long mfDate = getMFDate(today);

        return getMFDate(d) > mfDate;
    }

    public static Date subtractYearsFromDate(int years, Date d) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.YEAR, years * -1);
        return c.getTime();
    }

    public static long getMFDate(Date d) {
        if (d == null) {
            // A null date gives 0.
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return Long.parseLong(sdf.format(d));
    }

    /**
     * Find out what the next day of the week is, given a offset date
     *
     * @param dayOfWeekValue     The ISO value of the day of the week (1 = Monday)
     * @param dateOfLastDayTaken The offset date
     * @return The Date object of the next day of the week, based on the offset
     * date
     */
    public static Date getDateForNextDayOfWeekAfterStartDateAndCurrentDate(int dayOfWeekValue, LocalDate dateOfLastDayTaken) {
        if (dateOfLastDayTaken == null) {
            return null;
        }
        // If the start date already falls on the wanted weekday it is returned as is, even when it
        // is in the past. Other values must be 1 to 7, or DayOfWeek.of throws DateTimeException.
        if (dateOfLastDayTaken.getDayOfWeek().getValue() == dayOfWeekValue) {
            return toDate(dateOfLastDayTaken);
        } else {
            LocalDate nextDay = dateOfLastDayTaken.with(TemporalAdjusters.next(DayOfWeek.of(dayOfWeekValue)));
            LocalDate today = LocalDate.now();
            // next() excludes the current date, so a stale result moves to the first matching
            // weekday strictly after today.
            if (nextDay.isBefore(today)) {
                return toDate(today.with(TemporalAdjusters.next(DayOfWeek.of(dayOfWeekValue))));
            }
            return toDate(nextDay);
        }
    }

    /**
     * Gets the date for the correct next month, not the month name
     *
     * @param startDate  The day you want to find the next month for
     * @param dayOfMonth The day of the next month which you want to find
     * @return The date for the correct next month
     */
    public static Date getDateForNextDayOfMonthOrMonthEnd(LocalDate startDate, int dayOfMonth) {

        if (startDate == null) {
            return null;
        }
        // When the start is today, the search begins tomorrow, so today is never returned.
        if (LocalDate.now().isEqual(startDate)) {
            startDate = startDate.plusDays(1);
        }

        Date startDateToUse = null;
        //if orig date day of month is less than the one we want
        if (startDate.getDayOfMonth() <= dayOfMonth) {
            //see if in same month as orig date this will be valid, else select the last in this month
            LocalDate thisMonthOnly = startDate.with(TemporalAdjusters.lastDayOfMonth());
            if (thisMonthOnly.getDayOfMonth() <= dayOfMonth) {
                //if last day of this month is before or equal ot the one we want, return the last day
                startDateToUse = Date.from(thisMonthOnly.atStartOfDay(ZoneId.systemDefault()).toInstant());
            } else {
                //otherwise return the same month as orig
                startDateToUse = Date.from(startDate.withDayOfMonth(dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
        } else {
            //in the correct month then check if the month has enough days, else give last day
            LocalDate nextMonth = startDate.plusMonths(1);
            // plusMonths clamps the day to the length of the target month, but only the month is
            // used from here on.
            LocalDate lastOfNextMonth = nextMonth.with(TemporalAdjusters.lastDayOfMonth());
            if (dayOfMonth > lastOfNextMonth.getDayOfMonth()) {
                //if the last day of next month is less than this date, return last
                startDateToUse = Date.from(lastOfNextMonth.atStartOfDay(ZoneId.systemDefault()).toInstant());
            } else {
                //otherwise return the wanted day in the next month
                startDateToUse = Date.from(nextMonth.withDayOfMonth(dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
        }
        return startDateToUse;
    }

    public static LocalDate convertToLocalDateViaMillisecond(Date dateToConvert) {
        if (dateToConvert == null) {
            return null;
        }
        return Instant.ofEpochMilli(dateToConvert.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
    }

    public static Date addMonthsToDate(int months, Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date addWeeksToDate(int weeks, Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adds calendar days, so the local time of day is kept across daylight-saving changes.
        c.add(Calendar.DAY_OF_YEAR, weeks * 7);
        return c.getTime();
    }

    public static int weeksBetween(Date startDate, Date endDate) {
        int weeks = 0;
        if (startDate != null && endDate != null) {
            DateTime sDate = new DateTime(startDate.getTime());
            DateTime eDate = new DateTime(endDate.getTime());
            // Counts whole weeks, truncated. The count is negative when the end is before the
            // start, and 0 if either date is null.
            Weeks w = Weeks.weeksBetween(sDate, eDate);
            weeks = w.getWeeks();
        }
        return weeks;
    }

    public static int monthsBetween(Date startDate, Date endDate) {
        int months = 0;
        if (startDate != null && endDate != null) {
            DateTime sDate = new DateTime(startDate.getTime());
            DateTime eDate = new DateTime(endDate.getTime());
            Months w = Months.monthsBetween(sDate, eDate);
            // Whole months only, negative when the end is before the start, and 0 if either date
            // is null.
            months = w.getMonths();
        }
        return months;
    }

    public static String getMFDateTime(Date d) {
        if (d == null) {
            return null;
        }
        // 24-hour clock, with a space between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        return sdf.format(d);
    }
    /**
     * Derives the date of birth from the 1st 6 digits of the ID number
     *
     * @param idNumber the South African ID number
     * @return the date of birth, or null if the ID number is blank or invalid
     */

    public static LocalDate convertFromIDToDateOfBirth(final String idNumber) {
        String yearOfBirth;
        final String year;
        final String monthAndDay;
        if (StringUtils.isBlank(idNumber)) {
            return null;
        }
        // A blank ID, one that fails validRSAID, or one whose MMDD is not a date gives null.
        if (RSAIDUtil.validRSAID(idNumber) != ErrorCode.SUCCESS) {
            return null;
        }
        // The first six digits are YYMMDD.
        yearOfBirth = idNumber.trim().substring(0, 2);
        final String currentYear = Year.now().toString();
        // Pivot on the current two-digit year. When the current year ends in 24, "05" becomes 2005
        // and "85" falls back a century to 1985.
        if (currentYear.substring(2).compareTo(yearOfBirth) >= 0) {
            year = currentYear.substring(0, 2).concat(yearOfBirth);
        } else {
            // The century prefix is reduced numerically and then joined as text: 20 - 1 = 19, plus
            // "85", gives "1985".
            year = Integer.parseInt(currentYear.substring(0, 2)) - 1 + yearOfBirth;
        }
        monthAndDay = idNumber.trim().substring(2, 6);
        log.log(Level.INFO, "Year of birth is {0}", year);

        // validRSAID does not check that MMDD is a real date, so an impossible month or day makes
        // the parse throw DateTimeParseException, which gives null.
        try {
            return LocalDate.parse(year.concat(monthAndDay), DATE_PATTERN);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public static boolean isPastDate(LocalDate d) {
        // A null date counts as past, because isTodayOrLater(null) is false.
        return !isTodayOrLater(d);
    }

    public static boolean isPastDate(LocalDateTime d) {
        return LocalDateTime.now().isAfter(d);
    }
}
