/*
 * Request that settles several pending transactions at once, splitting them into accepted ids with
 * maximum amounts and rejected ids with reasons.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

public class AuthoriseTransactionRequest extends GenericAccountRequest {

	/**
	 * Either list may be null when the caller sends nothing for that side.
	 */
	private List<AcceptedPendingIdAndMaxAmount> accepted;

	private List<RejectedPendingIdAndReason> rejected;

	public AuthoriseTransactionRequest(){

	}

	public List<AcceptedPendingIdAndMaxAmount> getAccepted() {
		return accepted;
	}

	public void setAccepted(List<AcceptedPendingIdAndMaxAmount> accepted) {
		this.accepted = accepted;
	}

	public List<RejectedPendingIdAndReason> getRejected() {
		return rejected;
	}

	public void setRejected(List<RejectedPendingIdAndReason> rejected) {
		this.rejected = rejected;
	}

	/**
	 * Prints only the two lists, relying on each element's toString, and leaves inherited account
	 * fields out.
	 */
	@Override
	public String toString() {
		return "AuthoriseTransactionRequest{" +
				"accepted=" + accepted +
				", rejected=" + rejected +
				'}';
	}
}
