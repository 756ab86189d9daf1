package za.co.torbeto.phoenix.common.global.general.enums;

/**
 * Enum of settlement type.
 */
public enum SettlementType {

	/**
	 * e.g. Reserved
	 */
	RESERVED("RESERVED"),
	
	/**
	 * e.g. Settled
	 */
	SETTLED("SETTLED"),
	
	/**
	 * e.g. Force Settled
	 */	
	FORCE_SETTLED_SUFFICIENT_FUNDS("FORCE SETTLED SUFFICIENT FUNDS"),
	
	/**
	 * e.g. Force Settled
	 */	
	FORCE_SETTLED_INSUFF_FUNDS("FORCE SETTLED INSUFFICIENT FUNDS"),
	
	/**
	 * e.g. Unallocated
	 */	
	UNALLOCATED("UNALLOCATED"),

	/**
	 * e.g. Cleared
	 */	
	CLEARED("CLEARED"),
	
	/**
	 * e.g. Force Cleared
	 */	
	FORCE_CLEARED_SUFFICIENT_FUNDS("FORCE CLEARED SUFFICIENT FUNDS"),
		
	/**
	 * e.g. Force Cleared 
	 */	
	FORCE_CLEARED_INSUFF_FUNDS("FORCE CLEARED INSUFFICIENT FUNDS"),
	
	/**
	 * e.g. Reversed
	 */	
	REVERSED("REVERSED"),
	
	/**
	 * e.g. Manually Intervened
	 */	
	MANUALLY_INTERVENED("MANUALLY_INTERVENED"),
	
	/**
	 * e.g. Reversed after 14 days
	 */	
	REVERSED_14_DAYS("REVERSED_14_DAYS"),
	
	/**
	 * e.g. Pending
	 */	
	PENDING("PENDING"),
	
	/**
	 * e.g. Pending Investigation
	 */	
	PENDING_INVESTIGATION("PENDING_INVESTIGATION"),
	
	/**
	 * e.g. Cleared With Loss
	 */	
	CLEARED_WITH_LOSS("CLEARED_WITH_LOSS");
	
	public String getText() {
		return this.text;
	}
	
	/**
	 * Stored form of the value. The force values contain spaces while the other multi-word values
	 * use underscores.
	 */
	private final String text;
	
	/********************************
	 * CONSTRUCTOR
	 ********************************/
	
	SettlementType(final String text) {
		this.text = text;
	}
	
	/**
	 * Maps a stored text back to its constant; any unknown text returns null. A null text throws
	 * NullPointerException from the switch.
	 */
	public static SettlementType fromString(final String text){
		switch (text){
		case "RESERVED" :
			return SettlementType.RESERVED;
		case "SETTLED" :
			return SettlementType.SETTLED;
		case "REVERSED" :
			return SettlementType.REVERSED;
		case "CLEARED" :
			return SettlementType.CLEARED;
		case "REVERSED_14_DAYS" :
			return SettlementType.REVERSED_14_DAYS;
		case "MANUALLY_INTERVENED" :
			return SettlementType.MANUALLY_INTERVENED;
		default :
			for (SettlementType type : values()) {
				if (type.text.equals(text)) {
					return type;
				}
			}
			return null;
		}	
	}
	
}
