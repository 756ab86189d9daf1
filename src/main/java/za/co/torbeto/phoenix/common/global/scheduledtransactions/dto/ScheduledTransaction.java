/*
 * Carries every value needed to post a transaction raised from a schedule, and exposes those
 * values through TransactionInterface so that code written against that interface can read and
 * adjust it like any other transaction. The single constructor sets all twenty-four fields at
 * once, with its parameters in field declaration order, and there is no no-argument constructor.
 * Plain fields are read and written directly. The source and target account getters and setters
 * reach through transactionAccountInfo instead, so that object must be set before any of them is
 * called.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.ScheduledTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

public class ScheduledTransaction implements TransactionInterface
{
	// region [Properties]
	
	/**
	 * The scheduled transaction name.
	 */
	private String name;

	/**
	 * The posting transaction type, if any should be applied.
	 */
	private PostingTransactionType postingTransactionType;
	
	/**
	 * The old transaction type, if any should be applied.
	 */
	private TransactionType oldTransactionType;
	
	/**
	 * The customer.
	 */
	private Customer customer;
	
	/**
	 * The device initiating the action.
	 */
	private Device device;
	
	/**
	 * The user initiating the action.
	 */
	private User user;
	
	/**
	 * The transaction account info, such as source and target accounts (if applicable), and source/target account references and descriptions.
	 */
	private TransactionAccountInfo transactionAccountInfo;

	/**
	 * The amount value.
	 */
	private BigDecimal amount;
	
	/**
	 * The transaction details of the scheduled transaction
	 */
	private ScheduledTransactionDetails scheduledTransactionDetails;
	
    /**
     * An optional value date.
     */
    private LocalDate valueDate;
    
    /**
     * The category.
     */
    private String category;
    
    /**
     * A value indicating whether the transaction is PIN.
     */
    private boolean isPin;
  
    /**
     * A value indicating whether the transaction(s) are generated using authorization chain.
     */
    private boolean isAuthChain;
    

    /**
     * A flag value indicating whether the transaction is scheduled or not.
     */
    private boolean isScheduled;

    /**
     * The number of attachments accompanying the transaction.
     */
    private int numberOfAttachments;
    
    /**
     * The id value of the related scheduled transaction that made the request
     */
    private long scheduledTranId;
    
    /**
     * The SWIFT transaction reference.
     */
    private String swiftTranRef;

    /**
     * The notice id.
     */
    private long noticeId;
    
    /**
     * Journaled user name.
     */
    private String journalUserName;
    
    /**
     * Approved user name.
     */
    private String approvedUserName;
    
    /**
     * Description of the scheduled transaction.
     */
    private String comments;
	
    /**
     * The optional transaction reference.
     */
	private TransactionReference transactionReference;
	
    /**
     * The trace id.
     */
    private String traceId;
    
    /**
     * The memo details.
     */
	private MemoDetails memoDetails;
	
	// endregion
	
	// region [Constructors]
	
	public ScheduledTransaction(String name, PostingTransactionType postingTransactionType,
			TransactionType oldTransactionType,
			Customer customer, Device device, User user,
			TransactionAccountInfo transactionAccountInfo,
			BigDecimal amount, ScheduledTransactionDetails scheduledTransactionDetails,
			LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled,
			int numberOfAttachments, long scheduledTranId, String swiftTranRef,
			long noticeId, String journalUserName, String approvedUserName, String comments, 
			TransactionReference transactionReference,
			String traceId,
			MemoDetails memoDetails)
	{
		// The class has no explicit superclass, so this only runs Object's constructor. Each
		// argument below is then stored exactly as passed, with no null checks, defaults or
		// copying, so a null stays null until a setter replaces it.
		super();
		// name
		this.name = name;

		// postingTransactionType
		this.postingTransactionType = postingTransactionType;

		// oldTransactionType
		this.oldTransactionType = oldTransactionType;

		// customer
		this.customer = customer;
		this.device = device;
		this.user = user;
		
		// transactionAccountInfo
		this.transactionAccountInfo = transactionAccountInfo;
		
		// The amount keeps the BigDecimal's own scale; no rounding or sign check is applied, so a
		// zero or negative amount is accepted.
		this.amount = amount;
		
		this.scheduledTransactionDetails = scheduledTransactionDetails;
		
		
		// A null valueDate is stored as null; nothing here fills in a default date.
		this.valueDate = valueDate;
		
		this.category = category;
		
		// The three flags are primitives, so unlike the object fields they always hold true or
		// false and are never null.
		this.isPin = isPin;
		
		this.isAuthChain = isAuthChain;
		
		this.isScheduled = isScheduled;
		
		// numberOfAttachments is not range-checked, so a negative count is stored as given.
		this.numberOfAttachments = numberOfAttachments;
		
		// scheduledTranId and noticeId are primitive longs, so every caller must pass a number;
		// null cannot be represented for either.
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

	// endregion
	
	// region [Setters]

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
	 * Unlike most setters in this region, this one implements a TransactionInterface method, so it
	 * can be called through that interface.
	 */
	@Override
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setScheduledTransactionDetails(ScheduledTransactionDetails scheduledTransactionDetails)
	{
		this.scheduledTransactionDetails = scheduledTransactionDetails;
	}

	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Setter names keep the field's is prefix (setIsPin alongside getIsPin), so JavaBeans
	 * introspection derives a property named isPin rather than pin.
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

	@Override
	public void setTransactionReference(TransactionReference transactionReference) {
		this.transactionReference = transactionReference;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	@Override
	public void setMemoDetails(MemoDetails memoDetails)
	{
		this.memoDetails = memoDetails;
	}
	
	@Override
	public void setSourceAccountNumber(long accountNumber)
	{
		// Writes into the AccountDetails returned by transactionAccountInfo.getSourceAccount(). It
		// throws NullPointerException if transactionAccountInfo is null or has no source account,
		// because this class keeps no source account field of its own.
		transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
	}
	
	@Override
	public void setSourceAccountType(AccountType accountType)
	{
		// Follows the same path and has the same null requirements as setSourceAccountNumber; the
		// number and the type can be set independently.
		transactionAccountInfo.getSourceAccount().setAccountType(accountType);
	}
	
	@Override
	public void setTargetAccountNumber(long accountNumber)
	{
		// Mirrors the source setters for the target account. When there is no target account it
		// throws NullPointerException instead of creating one.
		transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
	}
	
	@Override
	public void setTargetAccountType(AccountType accountType)
	{
		transactionAccountInfo.getTargetAccount().setAccountType(accountType);
	}
	
	// endregion
	
	// region [TransactionInterface Getters]
	
	@Override
	public String getName() {
		// Every getter in this region implements TransactionInterface, and each one returns the
		// stored value or reference unchanged.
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
		// getTransactionAccountInfo simply returns null when that field is unset. This getter and
		// the other five source and target getters instead dereference transactionAccountInfo, so
		// they throw NullPointerException if it was never provided.
		return transactionAccountInfo.getSourceAccount();
	}

	@Override
	public String getSourceReference() {
		return transactionAccountInfo.getSourceReference();
	}

	@Override
	public String getSourceDescription() {
		return transactionAccountInfo.getSourceDescription();
	}

	@Override
	public AccountDetails getTargetAccount() {
		return transactionAccountInfo.getTargetAccount();
	}

	@Override
	public String getTargetReference() {
		return transactionAccountInfo.getTargetReference();
	}

	@Override
	public String getTargetDescription() {
		return transactionAccountInfo.getTargetDescription();
	}

	@Override
	public BigDecimal getAmount() {
		return amount;
	}

	@Override
	public ScheduledTransactionDetails getScheduledTransactionDetails() {
		return scheduledTransactionDetails;
	}

	@Override
	public LocalDate getValueDate() {
		return valueDate;
	}

	@Override
	public String getCategory() {
		return category;
	}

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
	public TransactionReference getTransactionReference() {
		return transactionReference;
	}

	@Override
	public String getTraceId() {
		return traceId;
	}

	@Override
	public MemoDetails getMemoDetails()
	{
		return memoDetails;
	}
	
    // endregion

}
