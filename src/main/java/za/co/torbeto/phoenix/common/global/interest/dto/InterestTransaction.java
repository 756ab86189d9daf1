/*
 * Holds the attributes of one interest posting in a mutable bean that implements
 * TransactionInterface, so code written against that interface can read and adjust it. The
 * constructor fills every field at once, and the setters replace them one at a time. Account
 * numbers, account types, references and descriptions for the source and target sides are not
 * stored here. They are read from and written to the held TransactionAccountInfo, so that object
 * must be set before any of those methods run. toString also reads through
 * interestTransactionDetails, so that field must be non-null too.
 */
package za.co.torbeto.phoenix.common.global.interest.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.InterestTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

/**
 * 
 * Model class for an interest transaction
 * 
 */
public class InterestTransaction implements TransactionInterface {

	/**
	 * Fields are only stored and returned; nothing in this class validates, derives or combines
	 * them apart from the account delegation and toString.
	 */
	private String name;
	private PostingTransactionType postingTransactionType;
	private TransactionType oldTransactionType;
	private Customer customer;
	private Device device;
	private User user;
	/**
	 * Holds the source and target account data; the delegating getters and setters below
	 * dereference it directly and throw NullPointerException while it is null.
	 */
	private TransactionAccountInfo transactionAccountInfo;
	private BigDecimal amount;
	/**
	 * toString prints only its user account type and dereferences it to get that, so a null here
	 * makes toString throw.
	 */
	private InterestTransactionDetails interestTransactionDetails;  
	private LocalDate valueDate;
	private String category;
	/**
	 * These flags are read back through getIsPin, getIsAuthChain and getIsScheduled, the names
	 * required by the interface methods they override.
	 */
	private boolean isPin;
	private boolean isAuthChain;
	private boolean isScheduled;
	private int numberOfAttachments;
	private long scheduledTranId;	
	private String swiftTranRef;	
	private long noticeId;
	private String journalUserName;
	private String approvedUserName;
	private String comments;	
	/**
	 * Has both a setter and a getter that override the interface, so callers can attach or replace
	 * the reference after construction.
	 */
	private TransactionReference transactionReference;
	/**
	 * Only stored and printed; nothing here creates or checks it.
	 */
	private String traceId;
	private MemoDetails memoDetails;
	
	/**
	 * Constructor
	 * 
	 */
	public InterestTransaction(final String name,
	        final PostingTransactionType postingTransactionType,
	        final TransactionType oldTransactionType,
	        final Customer customer,
	        final Device device,
	        final User user,
	        final TransactionAccountInfo transactionAccountInfo,
	        final BigDecimal amount,
	        final InterestTransactionDetails interestTransactionDetails,
	        final LocalDate valueDate,
	        final String category,
	        final boolean isPin,
	        final boolean isAuthChain,
	        final boolean isScheduled,
	        final int numberOfAttachments,
	        final long scheduledTranId,
	        final String swiftTranRef,
	        final long noticeId,
	        final String journalUserName,
	        final String approvedUserName,
	        final String comments,
	        final TransactionReference transactionReference,
	        final String traceId, 
	        final MemoDetails memoDetails) {
		super();
		
		// Each field takes its argument exactly as passed, with no null checks or validation. A
		// transaction can therefore be built with a null transactionAccountInfo or
		// interestTransactionDetails and fail only later, when a delegating method or toString
		// uses it.
		this.name = name;
		this.postingTransactionType = postingTransactionType;
		this.oldTransactionType = oldTransactionType;
		this.customer = customer;
		this.device = device;
		this.user = user;
		this.transactionAccountInfo = transactionAccountInfo;
		this.amount = amount;
		this.interestTransactionDetails = interestTransactionDetails;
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
	
	// ****************************************************************************
	// *** SETTERS
	// ****************************************************************************
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public void setPostingTransactionType(
			final PostingTransactionType postingTransactionType) {
		this.postingTransactionType = postingTransactionType;
	}
	
	public void setOldTransactionType(final TransactionType oldTransactionType) {
		this.oldTransactionType = oldTransactionType;
	}

	public void setCustomer(final Customer customer) {
		this.customer = customer;
	}
	
	public void setDevice(final Device device) {
		this.device = device;
	}
	
	public void setUser(final User user) {
		this.user = user;
	}
	
	public void setTransactionAccountInfo(
			final TransactionAccountInfo transactionAccountInfo) {
		this.transactionAccountInfo = transactionAccountInfo;
	}
	
	/**
	 * Overrides the interface setter and keeps the amount as given, with no check of sign, scale
	 * or null.
	 */
	@Override
	public void setAmount(final BigDecimal amount) {
		this.amount = amount;
	}
	
	public void setValueDate(final LocalDate valueDate) {
		this.valueDate = valueDate;
	}
	
	public void setCategory(final String category) {
		this.category = category;
	}
	
	public void setIsPin(final boolean isPin) {
		this.isPin = isPin;
	}
	
	public void setIsAuthChain(final boolean isAuthChain) {
		this.isAuthChain = isAuthChain;
	}
	
	public void setIsScheduled(final boolean isScheduled) {
		this.isScheduled = isScheduled;
	}
	
	public void setNumberOfAttachments(final int numberOfAttachments) {
		this.numberOfAttachments = numberOfAttachments;
	}

	public void setScheduledTranId(final long scheduledTranId) {
		this.scheduledTranId = scheduledTranId;
	}
	
	public void setSwiftTranRef(final String swiftTranRef) {
		this.swiftTranRef = swiftTranRef;
	}

	public void setNoticeId(final long noticeId) {
		this.noticeId = noticeId;
	}
	
	public void setJournalUserName(final String journalUserName) {
		this.journalUserName = journalUserName;
	}
	
	public void setApprovedUserName(final String approvedUserName) {
		this.approvedUserName = approvedUserName;
	}
	
	public void setComments(final String comments) {
		this.comments = comments;
	}

	public void setTraceId(final String traceId) {
		this.traceId = traceId;
	}

	/**
	 * Replaces the memo details as a whole; getMemoDetails returns whatever this method or the
	 * constructor stored last.
	 */
	@Override
	public void setMemoDetails(final MemoDetails memoDetails) {
		this.memoDetails = memoDetails;
	}
	
	
	// ****************************************************************************
	// *** TRANSACTION ACCOUNT INFO SETTERS
	// ****************************************************************************
	
	@Override
	public void setSourceAccountNumber(final long sourceAccountNumber) {
		// Writes into the source AccountDetails obtained from transactionAccountInfo instead of
		// into a field of this class; transactionAccountInfo and its source account must both be
		// non-null.
		this.transactionAccountInfo.getSourceAccount().setAccountNumber(sourceAccountNumber);
	}
	
	@Override
	public void setSourceAccountType(final AccountType sourceAccountType) {
		// Same delegation as the source account number setter: the type is set on the source
		// account reached through transactionAccountInfo.
		this.transactionAccountInfo.getSourceAccount().setAccountType(sourceAccountType);
	}
	
	@Override
	public void setTargetAccountNumber(final long targetAccountNumber) {
		// Target-side counterpart of setSourceAccountNumber; it needs transactionAccountInfo and
		// its target account to be non-null.
		this.transactionAccountInfo.getTargetAccount().setAccountNumber(targetAccountNumber);
	}
	
	@Override
	public void setTargetAccountType(final AccountType targetAccountType) {
		// Sets the type on the target account reached through transactionAccountInfo.
		this.transactionAccountInfo.getTargetAccount().setAccountType(targetAccountType);
	}

	// ****************************************************************************
	// *** GETTERS
	// ****************************************************************************
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public PostingTransactionType getPostingTransactionType() {
		return postingTransactionType;
	}
	
	@Override
	public TransactionType getOldTransactionType() {
		return oldTransactionType;
	}
	
	@Override
	public Customer getCustomer() {
		return customer;
	}
	
	@Override
	public Device getDevice() {
		return device;
	}
	
	@Override
	public User getUser() {
		return user;
	}
	
	@Override
	public TransactionAccountInfo getTransactionAccountInfo() {
		return transactionAccountInfo;
	}
	
	@Override
	public AccountDetails getSourceAccount() {
		// This getter and the others down to getTargetDescription read from transactionAccountInfo
		// on every call, so calling setTransactionAccountInfo later changes what they return.
		return this.transactionAccountInfo.getSourceAccount();
	}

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
	
	@Override
	public BigDecimal getAmount() {
		return amount;
	}
	
	@Override
	public LocalDate getValueDate() {
		return valueDate;
	}
	
	@Override
	public String getCategory() {
		return category;
	}
	
	/**
	 * The flag is a primitive, so it has no unset or null state; it is whatever the constructor or
	 * setIsPin stored last.
	 */
	@Override
	public boolean getIsPin() {
		return isPin;
	}
	
	@Override
	public boolean getIsAuthChain() {
		return isAuthChain;
	}
	
	@Override
	public boolean getIsScheduled() {
		return isScheduled;
	}
	
	@Override
	public int getNumberOfAttachments() {
		return numberOfAttachments;
	}
	
	/**
	 * A primitive long, so it always holds a number, the one the caller last passed, and never
	 * null.
	 */
	@Override
	public long getScheduledTranId() {
		return scheduledTranId;
	}
	
	@Override
	public String getSwiftTranRef() {
		return swiftTranRef;
	}

	@Override
	public long getNoticeId() {
		return noticeId;
	}
	
	@Override
	public String getJournalUserName() {
		return journalUserName;
	}
	
	@Override
	public String getApprovedUserName() {
		return approvedUserName;
	}
	
	@Override
	public String getComments() {
		return comments;
	}

	@Override
	public String getTraceId() {
		return traceId;
	}

	@Override
	public MemoDetails getMemoDetails() {
		return memoDetails;
	}

	/**
	 * Replacing the details changes the account type that toString prints; passing null leaves the
	 * getters working, but toString then throws NullPointerException.
	 */
	public void setInterestTransactionDetails(InterestTransactionDetails interestTransactionDetails) {
		this.interestTransactionDetails = interestTransactionDetails;
	}

	@Override
	public InterestTransactionDetails getInterestTransactionDetails() {
		return interestTransactionDetails;
	}

	@Override
	public void setTransactionReference(TransactionReference transactionReference) {
		this.transactionReference = transactionReference;
	}

	@Override
	public TransactionReference getTransactionReference() {
		return transactionReference;
	}
	
	// ****************************************************************************
	// *** TO STRING
	// ****************************************************************************
	
	
	@Override
	public String toString() {
		// Concatenation turns null fields into the text null and calls toString on the nested
		// objects. interestTransactionDetails is dereferenced for getUserAccountType, so it is the
		// only field here that must be non-null. For example, a null comments field gives
		// comments=null in the output, while null details throw before any text is returned.
		return "InterestTransaction [name=" + name + ", postingTransactionType="
				+ postingTransactionType + ", oldTransactionType=" + oldTransactionType
				+ ", customer=" + customer + ", device=" + device + ", user="
				+ user + ", transactionAccountInfo=" + transactionAccountInfo
				+ ", amount=" + amount + ", interestTransactionDetails - accountType = " + interestTransactionDetails.getUserAccountType() + ", valueDate="
				+ valueDate + ", category=" + category + ", isPin=" + isPin
				+ ", isAuthChain=" + isAuthChain + ", isScheduled=" + isScheduled
				+ ", numberOfAttachments=" + numberOfAttachments
				+ ", scheduledTranId=" + scheduledTranId + ", swiftTranRef="
				+ swiftTranRef + ", noticeId=" + noticeId + ", journalUserName="
				+ journalUserName + ", approvedUserName=" + approvedUserName
				+ ", comments=" + comments + ", transactionReference="
				+ transactionReference + ", traceId=" + traceId + "]";
	}	
}
