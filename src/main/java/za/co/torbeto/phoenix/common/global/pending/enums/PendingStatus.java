/*
 * Lists the states of a pending item, each with a display label; toString returns that label, so
 * TIMEDOUT prints as "Timed-out" and name() is needed for valueOf round trips.
 */
package za.co.torbeto.phoenix.common.global.pending.enums;

public enum PendingStatus {
	PENDING				("Pending"), 
	PROCESSED			("Processed"), 
	REVERSED			("Reversed"), 
	REJECTED			("Rejected"),
	TIMEDOUT			("Timed-out"), 
	DELETED				("Deleted"),
	PENDING_APPROVAL	("Pending Approval"),
	FAILED				("Failed");

    private final String text;

	public String getText() {
		return text;
	}

    PendingStatus(String s){
        this.text = s;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
