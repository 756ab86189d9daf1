/*
 * Weekday choices for weekly schedules, led by a "Select day" placeholder numbered 0, then Monday
 * 1 to Sunday 7, with ordinals following the same numbering; toString gives the label.
 */
package za.co.talderex.priviro.enums;

public enum ScheduleWeeklyOptions {

     W_SELECT("Select day", 0),
    W_MONDAY("Monday", 1),
    W_TUESDAY("Tuesday", 2),
    W_WEDNESDAY("Wednesday", 3),
    W_THURSDAY("Thursday", 4),
    W_FRIDAY("Friday", 5),
    W_SATURDAY("Saturday", 6),
    W_SUNDAY("Sunday", 7);

    private String stringValue;
    private int intValue;

    ScheduleWeeklyOptions(String thisDay, int thisDayNumber){
        this.stringValue = thisDay;
        this.intValue = thisDayNumber;
    }

    public String toString(){
        return this.stringValue;
    }


}
