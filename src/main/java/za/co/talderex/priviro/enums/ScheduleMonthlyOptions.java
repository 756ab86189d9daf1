/*
 * Day-of-month choices for monthly schedules, from a "Select day" placeholder through the 31st,
 * each with a display label and a day number. Constants are declared in day order, so each ordinal
 * equals its day number: DAY_00 is 0 and DAY_31 is 31.
 */
package za.co.talderex.priviro.enums;

public enum ScheduleMonthlyOptions {

    DAY_00("Select day", 0),
    DAY_01("1st day", 1),
    DAY_02("2nd day", 2),
    DAY_03("3rd day", 3),
    DAY_04("4th day", 4),
    DAY_05("5th day", 5),
    DAY_06("6th day", 6),
    DAY_07("7th day", 7),
    DAY_08("8th day", 8),
    DAY_09("9th day", 9),
    DAY_10("10th day", 10),
    DAY_11("11th day", 11),
    DAY_12("12th day", 12),
    DAY_13("13th day", 13),
    DAY_14("14th day", 14),
    DAY_15("15th day", 15),
    DAY_16("16th day", 16),
    DAY_17("17th day", 17),
    DAY_18("18th day", 18),
    DAY_19("19th day", 19),
    DAY_20("20th day", 20),
    DAY_21("21st day", 21),
    DAY_22("22nd day", 22),
    DAY_23("23rd day", 23),
    DAY_24("24th day", 24),
    DAY_25("25th day", 25),
    DAY_26("26th day", 26),
    DAY_27("27th day", 27),
    DAY_28("28th day", 28),
    DAY_29("29th day", 29),
    DAY_30("30th day", 30),
    DAY_31("31st day", 31);

    private String stringValue;
    private int intValue;

    ScheduleMonthlyOptions(String thisDay, int thisDayNumber){
        this.stringValue = thisDay;
        this.intValue = thisDayNumber;
    }

    /**
     * Returns the ordinal label such as "21st day", the text a picker shows.
     */
    public String toString(){
        return this.stringValue;
    }

}
