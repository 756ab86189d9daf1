/*
 * Names three task kinds, each with a display label and an index, and finds a constant from its
 * label.
 */
package za.co.talderex.priviro.enums;

public enum ZeroTasks
{
    REGISTER_CONFIRM("Confirm", 0),
    VERIFY_DOCUMENT("Verify Document", 1),
    AUTHORISE_TRANSACTION("Authorise Transaction", 2);

    private String stringValue;
    private int intValue;

    private ZeroTasks(String val, int i)
    {
        stringValue = val;
        intValue = i;
    }

    /**
     * Compares val with every label, ignoring case, so "verify document" gives VERIFY_DOCUMENT;
     * the last match wins, and null comes back when nothing matches.
     */
    public ZeroTasks get(String val)
    {
        ZeroTasks result = null;
        for(ZeroTasks task : values())
        {
            if(task.toString().equalsIgnoreCase(val)) result = task;
        }
        return result;
    }

    @Override
    public String toString()
    {
        return stringValue;
    }
}
