/*
 * Holds every detail of one transaction for code that works through TransactionInterface: the
 * attached customer, device and user, the accounts involved, the amount and value date,
 * scheduling, approval, reference and memo data. All state is supplied at once by the constructor
 * and can later be replaced field by field through setters. Source and target account reads and
 * writes go through the held TransactionAccountInfo instead of fields of their own. That object
 * must therefore be set before any of those methods is called.
 */
package za.co.torbeto.phoenix.common.global.allocations.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

/**
 * Has no no-argument constructor, so every instance is built through the full constructor, which
 * accepts null for any reference argument.
 */
public class AllocationsTransaction implements TransactionInterface {

    private String name;
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Holds both the source and target accounts with their references and descriptions. Every
     * source or target getter and setter of this class reads or writes through it.
     */
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;
    private LocalDate valueDate;
    private String category;
    /**
     * These flags and the counters below are primitives: they can never be null and always hold
     * whatever the constructor or a setter last gave them.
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
    
    private TransactionReference transactionReference;
    private String traceId;
	private MemoDetails memoDetails;

    /**
     * Arguments map one to one, in order, onto the fields. Several neighbours share a type (isPin,
     * isAuthChain and isScheduled; scheduledTranId and noticeId; journalUserName, approvedUserName
     * and comments), so swapping two of them still compiles.
     */
    public AllocationsTransaction(
	        String name,
			PostingTransactionType postingTransactionType,
	        TransactionType oldTransactionType,
	        Customer customer,
	        Device device,
	        User user,
	        TransactionAccountInfo transactionAccountInfo,
	        BigDecimal amount,
	        LocalDate valueDate,
	        String category,
	        boolean isPin,
	        boolean isAuthChain,
	        boolean isScheduled,
	        int numberOfAttachments,
	        long scheduledTranId,
	        String swiftTranRef,
	        long noticeId,
	        String journalUserName,
	        String approvedUserName,
	        String comments,
            TransactionReference transactionReference,
			String traceId,
			MemoDetails memoDetails
    ) {
        
        // References are stored as passed, with no null checks or copies. If the caller later
        // changes any of those same objects, the change shows through this instance as well.
        this.name = name;
	    this.postingTransactionType = postingTransactionType;
        this.oldTransactionType = oldTransactionType;
        this.customer = customer;
        this.device = device;
        this.user = user;
        this.transactionAccountInfo = transactionAccountInfo;
        this.amount = amount;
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
     * Each setter replaces its field without validation. Replacing transactionAccountInfo swaps
     * the source and target accounts together.
     */
    public void setName(String name) {
		this.name = name;
	}

	public void setPostingTransactionType(PostingTransactionType postingTransactionType) {
		this.postingTransactionType = postingTransactionType;
	}

	public void setOldTransactionType(TransactionType oldTransactionType) {
		this.oldTransactionType = oldTransactionType;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setTransactionAccountInfo(TransactionAccountInfo transactionAccountInfo) {
		this.transactionAccountInfo = transactionAccountInfo;
	}

    /**
     * Stores the amount as given, with no sign, zero or scale check. AllocationsAccountInfo.valid,
     * by contrast, rejects a zero amount.
     */
    @Override
    public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Setter names keep the "is" prefix of the fields, pairing setIsPin with getIsPin rather than
	 * the usual isPin and setPin bean naming.
	 */
	public void setIsPin(boolean isPin) {
		this.isPin = isPin;
	}

	public void setIsAuthChain(boolean isAuthChain) {
		this.isAuthChain = isAuthChain;
	}

	public void setIsScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}

	public void setNumberOfAttachments(int numberOfAttachments) {
		this.numberOfAttachments = numberOfAttachments;
	}

	public void setScheduledTranId(long scheduledTranId) {
		this.scheduledTranId = scheduledTranId;
	}

	public void setSwiftTranRef(String swiftTranRef) {
		this.swiftTranRef = swiftTranRef;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public void setJournalUserName(String journalUserName) {
		this.journalUserName = journalUserName;
	}

	public void setApprovedUserName(String approvedUserName) {
		this.approvedUserName = approvedUserName;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	
	@Override
	public void setMemoDetails(MemoDetails memoDetails) {
		this.memoDetails = memoDetails;
		
	}


	/**
	 * Writes into the AccountDetails returned by transactionAccountInfo.getSourceAccount(), not
	 * into a field of this class. It throws NullPointerException if transactionAccountInfo or its
	 * source account is null.
	 */
	@Override
	public void setSourceAccountNumber(long accountNumber) {
		this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);;
	}

	/**
	 * Takes the same path as setSourceAccountNumber, changing only the account type.
	 */
	@Override
	public void setSourceAccountType(AccountType accountType) {
		this.transactionAccountInfo.getSourceAccount().setAccountType(accountType);;
	}

	/**
	 * Target counterpart of setSourceAccountNumber, with the same requirement that
	 * transactionAccountInfo and its target account are not null.
	 */
	@Override
	public void setTargetAccountNumber(long accountNumber) {
		this.transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
	}

	@Override
	public void setTargetAccountType(AccountType accountType) {
		this.transactionAccountInfo.getTargetAccount().setAccountType(accountType);	
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public PostingTransactionType getPostingTransactionType() {
		return this.postingTransactionType;
	}

	@Override
	public TransactionType getOldTransactionType() {
		return this.oldTransactionType;
	}


	@Override
	public Customer getCustomer() {
		return this.customer;
	}

	@Override
	public Device getDevice(){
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

	/**
	 * This getter and the other source and target getters below read transactionAccountInfo on
	 * every call. They reflect any later setTransactionAccountInfo, and they throw
	 * NullPointerException while it is null.
	 */
	@Override
	public AccountDetails getSourceAccount() {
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
		return this.amount;
	}

	@Override
	public LocalDate getValueDate() {
		return valueDate;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public boolean getIsPin() {
		return this.isPin;
	}

	@Override
	public boolean getIsAuthChain() {
		return this.isAuthChain;
	}

	@Override
	public boolean getIsScheduled() {
		return this.isScheduled;
	}

	@Override
	public int getNumberOfAttachments() {		
		return this.numberOfAttachments;
	}

	@Override
	public long getScheduledTranId() {
		return this.scheduledTranId;
	}

	@Override
	public String getSwiftTranRef() {
		return this.swiftTranRef;
	}

	@Override
	public long getNoticeId() {
		return this.noticeId;
	}

	@Override
	public String getJournalUserName() {
		return this.journalUserName;
	}

	@Override
	public String getApprovedUserName() {
		return this.approvedUserName;
	}

	@Override
	public String getComments() {
		return this.comments;
	}

	@Override
	public String getTraceId() {
		return this.traceId;
	}
	
	@Override
	public MemoDetails getMemoDetails() {
		return this.memoDetails;
	}

	@Override
	public void setTransactionReference(TransactionReference transactionReference) {
		this.transactionReference = transactionReference;
	}

	@Override
	public TransactionReference getTransactionReference() {
		return transactionReference;
	}

	/**
	 * Built by plain concatenation, so null fields print as "null" and nested objects use their
	 * own toString. memoDetails is the one field not included.
	 */
	@Override
	public String toString() {
		return "AllocationsTransaction [name=" + name + ", postingTransactionType=" + postingTransactionType
				+ ", oldTransactionType=" + oldTransactionType + ", customer=" + customer + ", device=" + device
				+ ", user=" + user + ", transactionAccountInfo=" + transactionAccountInfo + ", amount=" + amount
				+ ", valueDate=" + valueDate + ", category=" + category + ", isPin=" + isPin + ", isAuthChain="
				+ isAuthChain + ", isScheduled=" + isScheduled + ", numberOfAttachments=" + numberOfAttachments
				+ ", scheduledTranId=" + scheduledTranId + ", swiftTranRef=" + swiftTranRef + ", noticeId=" + noticeId
				+ ", journalUserName=" + journalUserName + ", approvedUserName=" + approvedUserName + ", comments="
				+ comments + ", transactionReference=" + transactionReference + ", traceId=" + traceId + "]";
	}

}
