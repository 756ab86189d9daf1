/*
 * Request holding the account, user, page size and last transaction id for a transaction-history
 * query, with no validation of its own.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class TranHistoryRequest extends StandardRequest {

	/**
	 * All four fields are primitives, so any value not set reads as 0 rather than null, and an
	 * absent id cannot be told apart from an explicit zero.
	 */
	private long accountId;

	private long userId;

	private int pageSize;

	private long lastTransactionId;

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setLastTransactionId(long lastTransactionId) {
		this.lastTransactionId = lastTransactionId;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAccountId() {
		return accountId;
	}

	public long getUserId() {
		return userId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getLastTransactionId() {
		return lastTransactionId;
	}

	@Override
	public String toString() {
		return "TranHistoryRequest{" +
				"accountId=" + accountId +
				", userId=" + userId +
				", pageSize=" + pageSize +
				", lastTransactionId=" + lastTransactionId +
				"} " + super.toString();
	}
}
