package za.co.torbeto.phoenix.common.global.qrpay.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.QrPayTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

/**
 * Carries one QR-pay transaction to code that works through TransactionInterface. The single
 * constructor sets all fields at once, and setters can replace them later. Nothing is validated or
 * copied, so nulls and shared objects are stored as given. The source and target account getters
 * and setters keep no state of their own. They reach into the TransactionAccountInfo this object
 * holds, so a change made here is seen by anything else that holds the same info.
 */
public class QrPayTransaction implements TransactionInterface {

	private String name;
	private PostingTransactionType postingTransactionType;
	private TransactionType oldTransactionType;
	private Customer customer;
	private Device device;
	private User user;
	private TransactionAccountInfo transactionAccountInfo;
	private BigDecimal amount;
	private QrPayTransactionDetails qrPayTransactionDetails;
	private LocalDate valueDate;
	private String category;
	/**
	 * These flags are read through getIsPin, getIsAuthChain and getIsScheduled, whose names match
	 * the overridden interface getters rather than the usual isPin form.
	 */
	private boolean isPin;
	private boolean isAuthChain;
	private boolean isScheduled;
	private int numberOfAttachments;
	/**
	 * scheduledTranId and noticeId are primitive longs, so they can never be null; the constructor
	 * stores whatever number the caller passes.
	 */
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
	 * Copies each of the 24 arguments into the field of the same name with no checks. Many
	 * parameters share a type: several Strings, three booleans, two longs. Two of them passed in
	 * swapped order still compile, for example journalUserName and approvedUserName, so check the
	 * order at call sites.
	 */
	public QrPayTransaction (String name, PostingTransactionType postingTransactionType,
			TransactionType oldTransactionType, Customer customer, 
			Device device, User user, TransactionAccountInfo transactionAccountInfo, 
			BigDecimal amount, QrPayTransactionDetails qrPayTransactionDetails, LocalDate valueDate,
			String category, boolean isPin, boolean isAuthChain,
			boolean isScheduled, int numberOfAttachments, long scheduledTranId, String swiftTranRef, long noticeId,
			String journalUserName, String approvedUserName, String comments, TransactionReference transactionReference,
			String traceId, MemoDetails memoDetails) {

		this.name = name;
		this.postingTransactionType = postingTransactionType;
		this.oldTransactionType = oldTransactionType;
		this.customer = customer;
		this.device = device;
		this.user = user;
		this.transactionAccountInfo = transactionAccountInfo;
		this.amount = amount;
		this.qrPayTransactionDetails = qrPayTransactionDetails;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setPostingTransactionType(PostingTransactionType type) {
		this.postingTransactionType = type;
	}

	public void setOldTransactionType(TransactionType transactionType) {
		this.oldTransactionType = transactionType;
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

	@Override
	public void setAmount(BigDecimal amount) {
		// The amount is kept as the given BigDecimal, with no check on its sign or scale.
		this.amount = amount;
	}

	public void setQrPayTransactionDetails(QrPayTransactionDetails qrPayTransactionDetails) {
		this.qrPayTransactionDetails = qrPayTransactionDetails;
	}

	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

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
	public void setMemoDetails(MemoDetails memoDetails) {
		this.memoDetails = memoDetails;
	}

	@Override
	public void setSourceAccountNumber(long accountNumber) {
		// Writes into the source AccountDetails inside transactionAccountInfo rather than into a
		// field here. It throws NullPointerException if transactionAccountInfo or its source
		// account is null. A later setTransactionAccountInfo replaces the object, so this change
		// does not carry over to the new info.
		this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
	}

	@Override
	public void setSourceAccountType(AccountType type) {
		// Same path and null requirement as setSourceAccountNumber, changing only the account
		// type.
		this.transactionAccountInfo.getSourceAccount().setAccountType(type);
	}

	@Override
	public void setTargetAccountNumber(long accountNumber) {
		// Target-side counterpart of setSourceAccountNumber; it needs a non-null
		// transactionAccountInfo with a non-null target account.
		this.transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
	}

	@Override
	public void setTargetAccountType(AccountType type) {
		// Changes the target account type inside the shared info, with the same null requirement.
		this.transactionAccountInfo.getTargetAccount().setAccountType(type);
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
	public Device getDevice() {
		return this.device;
	}

	@Override
	public User getUser() {
		return this.user;
	}

	@Override
	public TransactionAccountInfo getTransactionAccountInfo() {
		return this.transactionAccountInfo;
	}
	
	@Override
	public AccountDetails getSourceAccount() {
		// Read-through getter: it returns whatever source account the current
		// transactionAccountInfo holds, so it reflects changes made by the account setters or by
		// replacing the info.
		return this.transactionAccountInfo.getSourceAccount();
	}

	@Override
	public String getSourceReference() {
		// The reference and description are not stored here either; each call reads them from
		// transactionAccountInfo and throws if that field is null.
		return this.transactionAccountInfo.getSourceReference();
	}

	@Override
	public String getSourceDescription() {
		return this.transactionAccountInfo.getSourceDescription();
	}

	@Override
	public AccountDetails getTargetAccount() {
		// Target-side read-through, built the same way as getSourceAccount.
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
		// Returns the stored BigDecimal itself; BigDecimal is immutable, so callers cannot alter
		// the amount through it.
		return this.amount;
	}

	@Override
	public QrPayTransactionDetails getQrPayTransactionDetails() {
		return this.qrPayTransactionDetails;
	}

	@Override
	public LocalDate getValueDate() {
		return this.valueDate;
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
	public TransactionReference getTransactionReference() {
		// Returns the reference object as stored; if a caller mutates it, this transaction sees
		// the change.
		return this.transactionReference;
	}

	@Override
	public String getTraceId() {
		return this.traceId;
	}

	@Override
	public MemoDetails getMemoDetails() {
		// Returns the memo details as stored, which may be null if the constructor received null.
		return this.memoDetails;
	}
}
