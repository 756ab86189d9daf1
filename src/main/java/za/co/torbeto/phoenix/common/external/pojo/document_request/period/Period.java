package za.co.torbeto.phoenix.common.external.pojo.document_request.period;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import lombok.EqualsAndHashCode;

/**
 * Bean to represent a monthly period, i.e. a month and a year
 */
@EqualsAndHashCode
public class Period implements Serializable, Comparable<Period> {

    /**
     * Month is one-based, 1 to 12; both fields take part in equals and hashCode.
     */
    private int monthInt;
    private int yearInt;


    /**
     * Indexed by monthInt - 1, so index 0 is January.
     */
    private static final String[] MONTHS;
    static {
        MONTHS = new String[12];
        MONTHS[0] = "January";
        MONTHS[1] = "February";
        MONTHS[2] = "March";
        MONTHS[3] = "April";
        MONTHS[4] = "May";
        MONTHS[5] = "June";
        MONTHS[6] = "July";
        MONTHS[7] = "August";
        MONTHS[8] = "September";
        MONTHS[9] = "October";
        MONTHS[10] = "November";
        MONTHS[11] = "December";
    }

    /**
     * Creates a period for the given month and year without validation
     *
     * @param monthInt the month of the period
     * @param yearInt  the year of the period
     */
    public Period(int monthInt, int yearInt) {
        this.monthInt = monthInt;
        this.yearInt = yearInt;
    }

    /**
     * Default constructor, initialised to January 2015
     */
    public Period() {
        this(1, 2015);
    }


    /**
     * Factory method for a validated period
     *
     * @param month the month to init with
     * @param year  the year to init with
     * @return the return a initialised instance of a object
     * @throws InvalidPeriodException if the month is outside 1 - 12 or the year is before 2015
     */
    private static Period of(int month, int year) {
        // Same bounds as the setters, but here bad input throws instead of being ignored.
        if (month < 1 || month > 12) {
            throw new InvalidPeriodException("Month range is 1 - 12: given = " + month);
        }
        if (year < 2015) {
            throw new InvalidPeriodException("Year supplied is invalid. Year = " + year);
        }
        return new Period(month, year);
    }

    /**
     * Factory method for constructing a valid Period for a date
     *
     * @param date to construct the period from
     * @return the valid object
     * @throws InvalidPeriodException in the supplied parameter is null or a date after
     *                                the current date
     */
    public static Period of(Date date) {
        if (date == null) {
            throw new InvalidPeriodException("Date supplied is null");
        }
        if (date.after(new Date())) {
            throw new InvalidPeriodException("Date cannot be after current date. Date = " + date);
        }

        // Uses the default time zone, so a date near a month boundary can land in a different
        // month elsewhere.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //the month returned from calendar is zero based
        final int month = calendar.get(Calendar.MONTH) + 1;
        return of(month, calendar.get(Calendar.YEAR));
    }

    /**
     * Factory method of obtaining the current period
     *
     * @return the final initialised current period object
     */
    public static Period current() {
        return of(new Date());
    }

    public int getMonthInt() {
        return monthInt;
    }

    public void setMonthInt(int monthInt) {
        // Out-of-range values are ignored silently and the previous month is kept.
        if (monthInt >= 1 && monthInt <= 12) {
            this.monthInt = monthInt;
        }
    }

    public int getYearInt() {
        return yearInt;
    }

    public void setYearInt(int yearInt) {
        // Years before 2015 are ignored silently and the previous year is kept.
        if (yearInt >= 2015) {
            this.yearInt = yearInt;
        }
    }

    @Override
    public int compareTo(Period o) {
        // Ordering is newest first: a later year, then a later month, sorts earlier; null sorts
        // last.
        if (o == null) {
            return -1;
        }
        int comparison = Integer.compare(o.getYearInt(), this.getYearInt());
        if (comparison == 0) {
            comparison = Integer.compare(o.getMonthInt(), this.getMonthInt());
        }

        return comparison;
    }

    @Override
    public String toString() {
        // Requires monthInt in 1 to 12; a value set through the unvalidated constructor outside
        // that range makes this lookup throw.
        return String.format("{%s %d}", MONTHS[monthInt-1], yearInt);
    }

    public String yyyyMMFormat() {
        // Zero-pads the month, e.g. March 2021 gives "202103".
        String monthFormatted = monthInt < 10 ? "0"+monthInt : Integer.toString(monthInt);
        return yearInt + monthFormatted;
    }
}
