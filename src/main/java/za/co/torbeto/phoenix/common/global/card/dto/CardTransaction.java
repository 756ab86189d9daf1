/*
 * Carries one card transaction as a mutable value object behind TransactionInterface, so code
 * written against that interface can read and update it without knowing the concrete class. The
 * constructor takes every field at once, and plain setters replace single fields afterwards. The
 * source and target account methods do not keep their own state. They read and write through the
 * AccountDetails objects inside transactionAccountInfo, so this object shares those account
 * objects with whoever else holds the same TransactionAccountInfo. Equality and hashing are
 * inherited from Object, so two instances with identical fields still compare as different.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.CardTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

/**
 * Several interface methods are answered by reaching into transactionAccountInfo rather than by
 * fields of this class, so that field must be set before any source or target account method is
 * called.
 */
public class CardTransaction  implements TransactionInterface {

	private String name;
	/**
	 * Kept alongside oldTransactionType; the class stores both types side by side and never
	 * derives one from the other.
	 */
	private PostingTransactionType postingTransactionType;
	private TransactionType oldTransactionType;
	private Customer customer;
	private Device device;
	private User user;
	/**
	 * Holds the source and target accounts, references and descriptions; eight of the interface
	 * methods below read or write through it.
	 */
	private TransactionAccountInfo transactionAccountInfo;
	private BigDecimal amount;
	private CardTransactionDetails cardTransactionDetails;
	private LocalDate valueDate;
	private String category;
	/**
	 * The three flags are primitives, so they are never null and read false unless the constructor
	 * or a setter sets them.
	 */
	private boolean isPin;
	private boolean isAuthChain;
	private boolean isScheduled;
	private int numberOfAttachments;
	private long scheduledTranId;
	private String swiftTranRef;
	/**
	 * Primitive long like scheduledTranId, so it always holds a number and has no null state; the
	 * class does not check or interpret it.
	 */
	private long noticeId;
	private String journalUserName;
	private String approvedUserName;
	private String comments;
	private TransactionReference transactionReference;
	private String traceId;
	private MemoDetails memoDetails;
	
	
	/**
	 * Stores each argument exactly as passed, with no null checks or validation, and keeps the
	 * caller's object references rather than copies. Argument order matters: isPin, isAuthChain
	 * and isScheduled are adjacent booleans, and journalUserName, approvedUserName and comments
	 * are adjacent Strings, so swapping two of them still compiles and silently stores values in
	 * the wrong fields.
	 */
	public CardTransaction(String name, PostingTransactionType postingTransactionType,
			TransactionType oldTransactionType, Customer customer, Device device, User user,
			TransactionAccountInfo transactionAccountInfo, BigDecimal amount, CardTransactionDetails cardTransactionDetails,
			LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled,
			int numberOfAttachments, long scheduledTranId, String swiftTranRef, long noticeId, String journalUserName,
			String approvedUserName, String comments, TransactionReference transactionReference, String traceId,
			MemoDetails memoDetails) {
		this.name = name;
		this.postingTransactionType = postingTransactionType;
		this.oldTransactionType = oldTransactionType;
		this.customer = customer;
		this.device = device;
		this.user = user;
		this.transactionAccountInfo = transactionAccountInfo;
		this.amount = amount;
		this.cardTransactionDetails = cardTransactionDetails;
		this.valueDate = valueDate;
		this.category = category;
		this.isPin = isPin;
		this.isAuthChain = isAuthChain;
		this.isScheduled = isScheduled;
		this.numberOfAttachments = numberOfAttachments;
		this.scheduledTranId = scheduledTranId;
		this.swiftTranRef = swiftTranRef;
		this.noticeId = noticeId;
		this.journalUserName = journalUserName;
		this.approvedUserName = approvedUserName;
		this.comments = comments;
		this.transactionReference = transactionReference;
		this.traceId = traceId;
		this.memoDetails = memoDetails;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param postingTransactionType the postingTransactionType to set
	 */
	public void setPostingTransactionType(
			PostingTransactionType postingTransactionType) {
		this.postingTransactionType = postingTransactionType;
	}

	/**
	 * @param oldTransactionType the oldTransactionType to set
	 */
	public void setOldTransactionType(TransactionType oldTransactionType) {
		this.oldTransactionType = oldTransactionType;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @param transactionAccountInfo the transactionAccountInfo to set
	 */
	public void setTransactionAccountInfo(
			TransactionAccountInfo transactionAccountInfo) {
		this.transactionAccountInfo = transactionAccountInfo;
	}

	/**
	 * @param amount the amount to set
	 */
	@Override
	public void setAmount(BigDecimal amount) {
		// Accepts any BigDecimal, including null, a negative value or any scale; nothing here
		// rounds or checks it.
		this.amount = amount;
	}

	/**
	 * @param valueDate the valueDate to set
	 */
	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @param isPin the isPin to set
	 */
	public void setIsPin(boolean isPin) {
		this.isPin = isPin;
	}

	/**
	 * @param isAuthChain the isAuthChain to set
	 */
	public void setIsAuthChain(boolean isAuthChain) {
		this.isAuthChain = isAuthChain;
	}

	/**
	 * @param isScheduled the isScheduled to set
	 */
	public void setIsScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}

	/**
	 * @param numberOfAttachments the numberOfAttachments to set
	 */
	public void setNumberOfAttachments(int numberOfAttachments) {
		this.numberOfAttachments = numberOfAttachments;
	}

	/**
	 * @param scheduledTranId the scheduledTranId to set
	 */
	public void setScheduledTranId(long scheduledTranId) {
		this.scheduledTranId = scheduledTranId;
	}

	/**
	 * @param swiftTranRef the swiftTranRef to set
	 */
	public void setSwiftTranRef(String swiftTranRef) {
		this.swiftTranRef = swiftTranRef;
	}

	/**
	 * @param noticeId the noticeId to set
	 */
	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	/**
	 * @param journalUserName the journalUserName to set
	 */
	public void setJournalUserName(String journalUserName) {
		this.journalUserName = journalUserName;
	}

	/**
	 * @param approvedUserName the approvedUserName to set
	 */
	public void setApprovedUserName(String approvedUserName) {
		this.approvedUserName = approvedUserName;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}


	/**
	 * @param traceId the traceId to set
	 */
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	@Override
	public void setMemoDetails(MemoDetails memoDetails) {
		this.memoDetails = memoDetails;
	}

	/**
	 * Changes the account number inside the shared source AccountDetails, so every holder of the
	 * same TransactionAccountInfo sees the new number. A NullPointerException is thrown if
	 * transactionAccountInfo is null.
	 */
	@Override
	public void setSourceAccountNumber(long sourceAccountNumber) {
		this.transactionAccountInfo.getSourceAccount().setAccountNumber(sourceAccountNumber);
		
	}

	/**
	 * Like setSourceAccountNumber, this mutates the shared source account object rather than a
	 * field of this class.
	 */
	@Override
	public void setSourceAccountType(AccountType sourceAccountType) {
		this.transactionAccountInfo.getSourceAccount().setAccountType(sourceAccountType);
		
	}

	/**
	 * Writes into the target AccountDetails held by transactionAccountInfo, with the same sharing
	 * and null behaviour as the source setters.
	 */
	@Override
	public void setTargetAccountNumber(long targetAccountNumber) {
		this.transactionAccountInfo.getTargetAccount().setAccountNumber(targetAccountNumber);		
	}

	@Override
	public void setTargetAccountType(AccountType targetAccountType) {
		this.transactionAccountInfo.getTargetAccount().setAccountType(targetAccountType);		
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the postingTransactionType
	 */
	@Override
	public PostingTransactionType getPostingTransactionType() {
		return postingTransactionType;
	}

	/**
	 * @return the oldTransactionType
	 */
	@Override
	public TransactionType getOldTransactionType() {
		return oldTransactionType;
	}

	/**
	 * @return the customer
	 */
	@Override
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * @return the device
	 */
	@Override
	public Device getDevice() {
		return device;
	}

	/**
	 * @return the user
	 */
	@Override
	public User getUser() {
		return user;
	}

	/**
	 * @return the transactionAccountInfo
	 */
	@Override
	public TransactionAccountInfo getTransactionAccountInfo() {
		return transactionAccountInfo;
	}
	
	/**
	 * Returns the live AccountDetails from transactionAccountInfo, so changes made through the
	 * returned object also change this transaction.
	 */
	@Override
	public AccountDetails getSourceAccount() {
		return this.transactionAccountInfo.getSourceAccount();
	}
	
	/**
	 * Read on each call from transactionAccountInfo, so calling setTransactionAccountInfo with a
	 * new object changes what this and the other delegating getters return.
	 */
	@Override
	public String getSourceReference() {
		return this.transactionAccountInfo.getSourceReference();
	}
	
	@Override
	public String getSourceDescription() {
		return this.transactionAccountInfo.getSourceDescription();
	}

	
	@Override
	public AccountDetails getTargetAccount() {
		return this.transactionAccountInfo.getTargetAccount();
	}
	
	@Override
	public String getTargetReference() {
		return this.transactionAccountInfo.getTargetReference();
	}
	
	@Override
	public String getTargetDescription() {
		return this.transactionAccountInfo.getTargetDescription();
	}

	/**
	 * @return the amount
	 */
	@Override
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * @return the valueDate
	 */
	@Override
	public LocalDate getValueDate() {
		return valueDate;
	}

	/**
	 * @return the category
	 */
	@Override
	public String getCategory() {
		return category;
	}

	/**
	 * @return the isPin
	 */
	@Override
	public boolean getIsPin() {
		return isPin;
	}

	/**
	 * @return the isAuthChain
	 */
	@Override
	public boolean getIsAuthChain() {
		return isAuthChain;
	}

	/**
	 * @return the isScheduled
	 */
	@Override
	public boolean getIsScheduled() {
		return isScheduled;
	}

	/**
	 * @return the numberOfAttachments
	 */
	@Override
	public int getNumberOfAttachments() {
		return numberOfAttachments;
	}

	/**
	 * @return the scheduledTranId
	 */
	@Override
	public long getScheduledTranId() {
		return scheduledTranId;
	}

	/**
	 * @return the swiftTranRef
	 */
	@Override
	public String getSwiftTranRef() {
		return swiftTranRef;
	}

	/**
	 * @return the noticeId
	 */
	@Override
	public long getNoticeId() {
		return noticeId;
	}

	/**
	 * @return the journalUserName
	 */
	@Override
	public String getJournalUserName() {
		return journalUserName;
	}

	/**
	 * @return the approvedUserName
	 */
	@Override
	public String getApprovedUserName() {
		return approvedUserName;
	}

	/**
	 * @return the comments
	 */
	@Override
	public String getComments() {
		return comments;
	}

	/**
	 * @return the traceId
	 */
	@Override
	public String getTraceId() {
		return traceId;
	}

	/**
	 * @return the memoDetails
	 */
	@Override
	public MemoDetails getMemoDetails() {
		return memoDetails;
	}

	/**
	 * Replaces the whole details object; a caller still holding the old one no longer affects this
	 * transaction.
	 */
	public void setCardTransactionDetails(
			CardTransactionDetails cardTransactionDetails) {
		this.cardTransactionDetails = cardTransactionDetails;
	}

	/**
	 * @return the cardTransactionDetails
	 */
	@Override
	public CardTransactionDetails getCardTransactionDetails() {
		return cardTransactionDetails;
	}

	/**
	 * @param transactionReference the transactionReference to set
	 */
	@Override
	public void setTransactionReference(TransactionReference transactionReference) {
		this.transactionReference = transactionReference;
	}

	/**
	 * @return the transactionReference
	 */
	@Override
	public TransactionReference getTransactionReference() {
		return transactionReference;
	}

	/**
	 * Builds the text by string concatenation, so null fields print as "null". Nested objects such
	 * as customer, user and transactionAccountInfo appear through their own toString output.
	 */
	@Override
	public String toString() {
		return "CardTransaction [name=" + name + ", postingTransactionType=" + postingTransactionType
				+ ", oldTransactionType=" + oldTransactionType + ", customer=" + customer + ", device=" + device
				+ ", user=" + user + ", transactionAccountInfo=" + transactionAccountInfo + ", amount=" + amount
				+ ", valueDate=" + valueDate + ", cardTransactionDetails=" + cardTransactionDetails + ", category=" + category
				+ ", isPin=" + isPin + ", isAuthChain=" + isAuthChain + ", isScheduled=" + isScheduled
				+ ", numberOfAttachments=" + numberOfAttachments + ", scheduledTranId=" + scheduledTranId
				+ ", swiftTranRef=" + swiftTranRef + ", noticeId=" + noticeId + ", journalUserName=" + journalUserName
				+ ", approvedUserName=" + approvedUserName + ", comments=" + comments + ", transactionReference=" + transactionReference + ", traceId="
				+ traceId + "]";
	}



	

}
