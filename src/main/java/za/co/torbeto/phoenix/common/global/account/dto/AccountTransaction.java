/*
 * Holds one account transaction behind TransactionInterface: who raised it (customer, device,
 * user), the source and target accounts, the amount and value date, a set of flags, audit names
 * and reference data. The constructor fills every field at once, and the setters replace single
 * fields afterwards. Account-level methods keep no state of their own. They read and write through
 * transactionAccountInfo to its source and target accounts, so those calls throw
 * NullPointerException while that field is null.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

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
 * Plain mutable object with no validation, so null, negative or zero values are stored exactly as
 * given.
 */
public class AccountTransaction implements TransactionInterface {
    private String name;
    private PostingTransactionType postingTransactionType;
    /**
     * Carried next to postingTransactionType, and each is set and read on its own, so nothing
     * keeps the two in step.
     */
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;
    private LocalDate valueDate;
    private String category;
    /**
     * These flags use getIsX and setIsX accessor names, not the isX form, and any code that binds
     * them by name must use those exact names.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    /**
     * The count and the two long ids are primitives and cannot be null, so the caller must pick a
     * number that means "none".
     */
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
     * This is the only constructor, so every instance needs all 23 values. The order matters
     * because neighbouring parameters share types (three booleans, the longs scheduledTranId and
     * noticeId, and several Strings), and a swap still compiles. Objects are stored by reference,
     * so later changes to the passed Customer or TransactionAccountInfo show through this
     * transaction.
     */
    public AccountTransaction(String name, PostingTransactionType postingTransactionType, TransactionType oldTransactionType, Customer customer, Device device, User user, TransactionAccountInfo transactionAccountInfo, BigDecimal amount, LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled, int numberOfAttachments, long scheduledTranId, String swiftTranRef, long noticeId, String journalUserName, String approvedUserName, String comments, TransactionReference transactionReference, String traceId, MemoDetails memoDetails) {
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

    /**
     * Replacing the info object changes what every source and target accessor below reads and
     * writes from then on.
     */
    public void setTransactionAccountInfo(TransactionAccountInfo transactionAccountInfo) {
        this.transactionAccountInfo = transactionAccountInfo;
    }

    /**
     * Accepts any BigDecimal as is, including null or negative values, and keeps its scale.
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

    /**
     * Writes into the source account held by transactionAccountInfo and not into a field of this
     * class. Code holding the same TransactionAccountInfo sees the new number.
     */
    @Override
    public void setSourceAccountNumber(long accountNumber) {
        transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    /**
     * Changes the type on the same source account object that setSourceAccountNumber updates.
     */
    @Override
    public void setSourceAccountType(AccountType type) {
        transactionAccountInfo.getSourceAccount().setAccountType(type);
    }

    /**
     * Writes to the target side of the shared TransactionAccountInfo in the same way as the source
     * setters.
     */
    @Override
    public void setTargetAccountNumber(long accountNumber) {
        transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setTargetAccountType(AccountType type) {
        transactionAccountInfo.getTargetAccount().setAccountType(type);
    }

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

    /**
     * Returns the stored object itself, the one the source and target setters change.
     */
    @Override
    public TransactionAccountInfo getTransactionAccountInfo() {
        return transactionAccountInfo;
    }

    /**
     * Looked up through transactionAccountInfo on each call, so the result follows any later
     * setTransactionAccountInfo.
     */
    @Override
    public AccountDetails getSourceAccount() {
        return transactionAccountInfo.getSourceAccount();
    }

    /**
     * Reference and description are not stored here. They come from transactionAccountInfo, and a
     * null info throws NullPointerException.
     */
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
    public LocalDate getValueDate() {
        return valueDate;
    }

    @Override
    public String getCategory() {
        return category;
    }

    /**
     * Returns a primitive, so an unset flag reads as false.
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
     * Returns 0 unless a value was given, as there is no separate "absent" state.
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
    public TransactionReference getTransactionReference() {
        return transactionReference;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    @Override
    public MemoDetails getMemoDetails() {
        return memoDetails;
    }
}
