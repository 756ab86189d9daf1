/*
 * Weekday choices for a weekly schedule with display labels. W_SELECT is a prompt at ordinal 0, so
 * Monday is 1 through Sunday 7.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.enums;

public enum ScheduleWeeklyOptions {
    W_SELECT("Select day"),
    W_MONDAY("Monday"),
    W_TUESDAY("Tuesday"),
    W_WEDNESDAY("Wednesday"),
    W_THURSDAY("Thursday"),
    W_FRIDAY("Friday"),
    W_SATURDAY("Saturday"),
    W_SUNDAY("Sunday");

    private final String text;

    public String getText() {
		return text;
	}

	ScheduleWeeklyOptions(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    /**
     * Indexes values() directly: 3 gives W_WEDNESDAY. Values outside 0 to 7 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static ScheduleWeeklyOptions getScheduleWeeklyOptionsFromInt(int value){
        ScheduleWeeklyOptions[] types = ScheduleWeeklyOptions.values();
        return types[value];
    }
}
