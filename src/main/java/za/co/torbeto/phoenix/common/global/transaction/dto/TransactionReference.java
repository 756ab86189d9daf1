/*
 * Wraps a single account number, held as a primitive long, in a serializable value with a getter
 * and a setter; being primitive, the field can never be null.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.io.Serializable;

public class TransactionReference implements Serializable {


	private static final long serialVersionUID = 2954924343187461905L;

	private long referenceAccountNumber;

	public TransactionReference(long referenceAccountNumber) {
		super();
		this.referenceAccountNumber = referenceAccountNumber;
	}

	public void setReferenceAccountNumber(long referenceAccountNumber) {
		this.referenceAccountNumber = referenceAccountNumber;
	}

	public long getReferenceAccountNumber() {
		return referenceAccountNumber;
	}

	@Override
	public String toString() {
		return "TransactionReference [referenceAccountNumber=" + referenceAccountNumber + "]";
	}

	
}
