/*
 * Kinds of schedule with display labels, an int lookup by ordinal, and three null-safe checks that
 * sort the kinds into scheduled, recurring and known. The declaration order of the constants is
 * the int mapping used by getScheduleTypeFromInt and shown by toString.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.enums;

/**
 * Enum values for scheduled transaction type
 */
public enum ScheduleType {
        NEVER("Never"),
        WEEKLY("Weekly"),
        MONTHLY("Monthly"),
        ONCE_OFF("Once-off");

        private final String text;

        public String getText() {
            return text;
        }

        ScheduleType(String text) {
            this.text = text;
        }

        /**
         * Prefixes the ordinal, e.g. MONTHLY prints "2=Monthly", which is the same index
         * getScheduleTypeFromInt accepts.
         */
        public String toString() {
            return this.ordinal() + "=" + text;
        }

        /**
         * Indexes values() directly, so 0 to 3 map to NEVER, WEEKLY, MONTHLY and ONCE_OFF.
         * Reordering constants changes what each int means.
         */
        public static ScheduleType getScheduleTypeFromInt(int value){
            ScheduleType[] types = ScheduleType.values();
            return types[value];
        }

        /**
         * True for every constant except NEVER. Null gives false.
         */
        public static boolean isSchedule(ScheduleType scheduleType){
            if(scheduleType == null){
                return false;
            }
            switch (scheduleType){
                case WEEKLY:
                case MONTHLY:
                case ONCE_OFF:
                    return true;
                default: return false;
            }
        }
    
	/**
	 * Only WEEKLY and MONTHLY repeat. ONCE_OFF counts as scheduled in isSchedule but not as
	 * recurring here.
	 */
	public static boolean isRecurring(final ScheduleType scheduleType){
        if(scheduleType == null){
            return false;
        }
        switch (scheduleType){
            case WEEKLY:
            case MONTHLY:
                return true;
            default: return false;
        }
    }
    
    /**
     * All four constants are listed, so this is true for any non-null value.
     */
    public static boolean isMember(ScheduleType scheduleType){
        if(scheduleType == null){
            return false;
        }
        switch (scheduleType){
            case WEEKLY:
            case MONTHLY:
            case ONCE_OFF:
            case NEVER:
                return true;
            default: return false;
        }
    }
}
