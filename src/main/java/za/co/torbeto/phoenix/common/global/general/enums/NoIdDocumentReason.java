/*
 * Lists reasons why an ID document is missing, each with a label, and converts ordinals or checks
 * labels.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum NoIdDocumentReason {
	NOT_USED("Not Selected"),
    ID_AWAITING("ID Awaiting"), 
    ID_LOST("ID Lost"),
    ID_STOLEN("ID Stolen"),
    ID_MINOR("Minor"),
    ;
	
	/**
	 * Counts the five constants and bounds the ordinal lookup.
	 */
	private final static int SIZE = NoIdDocumentReason.values().length;
	
    private final String text;

    NoIdDocumentReason(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
    
    /**
     * Returns null outside 0 to 4 instead of throwing.
     */
    public static NoIdDocumentReason getNoIdDocumentReasonFromInt(int i){
    	if (i >= 0 && i < SIZE){
    		return NoIdDocumentReason.values()[i];
    	}
    	return null;
    }
    
    /**
     * Exact label match with case: "ID Lost" is true, "ID_LOST" is false.
     */
    public static boolean isMember(String reason) {
        for (NoIdDocumentReason i : NoIdDocumentReason.values())
            if (i.text.equals(reason))
                return true;
        return false;
    }
}
