/*
 * Names three staff functions, each with a display label and an index, and finds a constant from
 * its label.
 */
package za.co.talderex.priviro.enums;

public enum ZeroStaffFunctions
{
    A_FINANCE("Finance", 0),
    A_HR("Human Resources", 1),
    A_OTHER("Other", 2);

    private String stringValue;
    private int intValue;

    ZeroStaffFunctions(String name, int value)
    {
        stringValue = name;
        intValue = value;
    }

    /**
     * Checks every constant's label against val, ignoring case, and keeps the last match; returns
     * null if none match or val is null.
     */
    public ZeroStaffFunctions getEnum(String val)
    {
        ZeroStaffFunctions result = null;
        for(ZeroStaffFunctions type : ZeroStaffFunctions.values())
        {
            if(type.toString().equalsIgnoreCase(val)) result = type;
        }
        return result;
    }

    @Override
    public String toString()
    {
        return stringValue;
    }
}
