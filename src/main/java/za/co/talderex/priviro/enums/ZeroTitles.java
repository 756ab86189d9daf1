/*
 * Lists personal titles, each with a display label and an index, and resolves a label such as
 * "mrs" to its constant.
 */
package za.co.talderex.priviro.enums;

public enum ZeroTitles {
    MR("Mr",0),
    MRS("Mrs",1),
    MS("Ms", 2),
    DR("Dr", 3),
    PROF("Prof", 4),
    JUDGE("Judge", 5);

    private String stringValue;
    private int intValue;
    private ZeroTitles(String toString, int value){
        stringValue = toString;
        intValue = value;
    }

    /**
     * Static, so no constant is needed to call it; returns the first label match, ignoring case,
     * or null.
     */
    public static ZeroTitles getEnum(String value){
        for(ZeroTitles v : values())
            if(v.stringValue.equalsIgnoreCase(value)) return v;
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }



}
