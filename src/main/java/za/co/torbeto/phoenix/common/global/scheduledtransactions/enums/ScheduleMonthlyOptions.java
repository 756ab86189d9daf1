/*
 * Day-of-month choices for a monthly schedule, each with a display label. DAY_00 is a "Select day"
 * prompt placed first, so each real day's ordinal equals its day number, which the int lookup
 * relies on.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.enums;

public enum ScheduleMonthlyOptions {
    DAY_00("Select day"),
    DAY_01("1st day"),
    DAY_02("2nd day"),
    DAY_03("3rd day"),
    DAY_04("4th day"),
    DAY_05("5th day"),
    DAY_06("6th day"),
    DAY_07("7th day"),
    DAY_08("8th day"),
    DAY_09("9th day"),
    DAY_10("10th day"),
    DAY_11("11th day"),
    DAY_12("12th day"),
    DAY_13("13th day"),
    DAY_14("14th day"),
    DAY_15("15th day"),
    DAY_16("16th day"),
    DAY_17("17th day"),
    DAY_18("18th day"),
    DAY_19("19th day"),
    DAY_20("20th day"),
    DAY_21("21st day"),
    DAY_22("22nd day"),
    DAY_23("23rd day"),
    DAY_24("24th day"),
    DAY_25("25th day"),
    DAY_26("26th day"),
    DAY_27("27th day"),
    DAY_28("28th day"),
    DAY_29("29th day"),
    DAY_30("30th day"),
    DAY_31("31st day");

    private final String text;

    public String getText() {
		return text;
	}

	ScheduleMonthlyOptions(String text) {
        this.text = text;
    }

    /**
     * Returns the label, so string contexts show "1st day" rather than DAY_01.
     */
    public String toString() {
        return text;
    }

    /**
     * Indexes values() directly: 15 gives DAY_15 and 0 gives the prompt. Values outside 0 to 31
     * throw ArrayIndexOutOfBoundsException.
     */
    public static ScheduleMonthlyOptions getScheduleMonthlyOptionsFromInt(int value){
        ScheduleMonthlyOptions[] types = ScheduleMonthlyOptions.values();
        return types[value];
    }
}
