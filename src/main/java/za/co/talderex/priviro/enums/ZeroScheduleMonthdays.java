/*
 * Lists the 31 days of a month as constants. Each constant pairs a display label such as "day 05"
 * with a zero-based index, and getEnum maps a label back to its constant.
 */
package za.co.talderex.priviro.enums;

public enum ZeroScheduleMonthdays {

    DAY_01("day 01",0),
    DAY_02("day 02", 1),
    DAY_03("day 03", 2),
    DAY_04("day 04", 3),
    DAY_05("day 05", 4),
    DAY_06("day 06", 5),
    DAY_07("day 07", 6),
    DAY_08("day 08", 7),
    DAY_09("day 09", 8),
    DAY_10("day 10", 9),

    DAY_11("day 11",10),
    DAY_12("day 12", 11),
    DAY_13("day 13", 12),
    DAY_14("day 14", 13),
    DAY_15("day 15", 14),
    DAY_16("day 16", 15),
    DAY_17("day 17", 16),
    DAY_18("day 18", 17),
    DAY_19("day 19", 18),
    DAY_20("day 20", 19),

    DAY_21("day 21",20),
    DAY_22("day 22", 21),
    DAY_23("day 23", 22),
    DAY_24("day 24", 23),
    DAY_25("day 25", 24),
    DAY_26("day 26", 25),
    DAY_27("day 27", 26),
    DAY_28("day 28", 27),
    DAY_29("day 29", 28),
    DAY_30("day 30", 29),

    DAY_31("day 31",30);

    String stringValue;
    /**
     * Zero-based index, one less than the day number, so DAY_01 holds 0 and DAY_31 holds 30.
     */
    int intValue;



    ZeroScheduleMonthdays(String toString, int value){
        stringValue = toString;
        intValue = value;
    }

    /**
     * Returns the first constant whose label equals value, ignoring case, so "Day 05" gives
     * DAY_05; it returns null when nothing matches, including for null input. As an instance
     * method it must be called on some constant, but that receiver doesn't affect the result.
     */
    public ZeroScheduleMonthdays getEnum(String value){
        for(ZeroScheduleMonthdays status : values()){
            if(status.stringValue.equalsIgnoreCase(value))return status;
        }
        return null;
    }


}
