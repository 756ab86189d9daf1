/*
 * Mutable holder for one EFT transaction that exposes its data through TransactionInterface. The
 * constructor fills every field, and each field can later be replaced through its setter. Nothing
 * is validated or copied, so the same object references that come in are handed back out.
 * Account-level reads and writes, such as the source reference or the target account number, are
 * not stored here. They are routed into the held TransactionAccountInfo, so that object and its
 * source and target accounts must be present before those methods are called.
 */
package za.co.torbeto.phoenix.common.global.eft.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.EftTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

public class EftTransaction implements TransactionInterface {

    private String name;
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Holds the source and target accounts with their references and descriptions. Every source or
     * target getter and setter below goes through this object, so replacing it changes what they
     * all return.
     */
    private TransactionAccountInfo transactionAccountInfo;
    /**
     * Stored exactly as given; no scale, sign or range rule is applied here.
     */
    private BigDecimal amount;
    private EftTransactionDetails eftTransactionDetails;
    /**
     * A calendar date with no time or zone, stored as passed in.
     */
    private LocalDate valueDate;
    private String category;
    /**
     * These flags are read through getIsPin, getIsAuthChain and getIsScheduled and written through
     * setIsPin, setIsAuthChain and setIsScheduled, so their accessor names keep the is prefix.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    /**
     * Taken as given and not checked against any attachment data; nothing here bounds it.
     */
    private int numberOfAttachments;
    /**
     * Primitive longs, so unlike the object fields these two can never be null.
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
     * Assigns each argument to its field with no checks. Null object arguments are accepted and
     * only cause trouble later, for example when an account setter dereferences
     * transactionAccountInfo.
     */
    public EftTransaction(String name, PostingTransactionType postingTransactionType, TransactionType oldTransactionType, Customer customer, Device device, User user, TransactionAccountInfo transactionAccountInfo, BigDecimal amount, EftTransactionDetails eftTransactionDetails, LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled, int numberOfAttachments, long scheduledTranId, String swiftTranRef, long noticeId, String journalUserName, String approvedUserName, String comments, TransactionReference transactionReference, String traceId, MemoDetails memoDetails) {
        this.name = name;
        this.postingTransactionType = postingTransactionType;
        this.oldTransactionType = oldTransactionType;
        this.customer = customer;
        this.device = device;
        this.user = user;
        this.transactionAccountInfo = transactionAccountInfo;
        this.amount = amount;
        this.eftTransactionDetails = eftTransactionDetails;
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
     * Each setter replaces one whole field and none cross-checks related fields. For example,
     * isScheduled and scheduledTranId can be changed independently of each other.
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

    @Override
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setEftTransactionDetails(EftTransactionDetails eftTransactionDetails) {
        this.eftTransactionDetails = eftTransactionDetails;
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
     * Writes straight into the source AccountDetails held by transactionAccountInfo, so anyone
     * else holding that same object sees the change. Throws NullPointerException if
     * transactionAccountInfo or its source account is null.
     */
    @Override
    public void setSourceAccountNumber(long accountNumber) {
        this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    /**
     * Same delegation as setSourceAccountNumber, changing only the account type on the shared
     * source account.
     */
    @Override
    public void setSourceAccountType(AccountType accountType) {
        this.transactionAccountInfo.getSourceAccount().setAccountType(accountType);
    }

    /**
     * Mirror of the source-side setters, acting on the target AccountDetails. A null
     * transactionAccountInfo or target account raises NullPointerException here too.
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
     * Returns the held object itself, so a caller that modifies it also modifies this
     * transaction's accounts.
     */
    @Override
    public TransactionAccountInfo getTransactionAccountInfo() {
        return transactionAccountInfo;
    }

    /**
     * The source-side getters read live from transactionAccountInfo instead of keeping their own
     * copies. They reflect any later account setter call or a replacement through
     * setTransactionAccountInfo, and they need that field to be non-null.
     */
    @Override
    public AccountDetails getSourceAccount() {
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

    /**
     * Target-side counterparts of the source getters, with the same live delegation and the same
     * non-null requirement.
     */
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
    public EftTransactionDetails getEftTransactionDetails() {
        return eftTransactionDetails;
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

    /**
     * May differ from the constructor argument, because setTransactionReference can replace it
     * after construction.
     */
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
