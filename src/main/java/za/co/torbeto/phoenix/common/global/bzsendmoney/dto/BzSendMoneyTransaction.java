/*
 * Holds the data of one send-money transaction behind TransactionInterface, so code written
 * against that interface can read and adjust it without knowing the concrete type. The one
 * constructor sets every field, and plain setters change them afterwards; nothing is validated or
 * defaulted. The account-related accessors keep no state of their own: source and target account
 * number, type, reference and description are read from and written into the shared
 * TransactionAccountInfo object, which must therefore be set before any of them is used.
 */
package za.co.torbeto.phoenix.common.global.bzsendmoney.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.BzSendMoneyTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

public class BzSendMoneyTransaction implements TransactionInterface {

    private String name;
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Backing store for every source and target accessor below; if it is null those accessors
     * throw NullPointerException, and replacing it swaps all of them at once.
     */
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;
    private BzSendMoneyTransactionDetails bzSendMoneyTransactionDetails;
    private LocalDate valueDate;
    private String category;
    /**
     * The three flags keep the is prefix inside their accessor names, giving getIsPin and setIsPin
     * rather than isPin, matching the getter names the interface declares.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    private int numberOfAttachments;
    /**
     * scheduledTranId and noticeId are primitive longs, so they can never be null; an unused id
     * still holds whatever number the constructor was given.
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
     * Assigns each argument to the field of the same name, storing object references as given; a
     * caller that later mutates the TransactionAccountInfo, Customer or any other object it passed
     * in changes this transaction too.
     */
    public BzSendMoneyTransaction(String name, PostingTransactionType postingTransactionType, TransactionType oldTransactionType, Customer customer, Device device, User user, TransactionAccountInfo transactionAccountInfo, BigDecimal amount, BzSendMoneyTransactionDetails bzSendMoneyTransactionDetails, LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled, int numberOfAttachments, long scheduledTranId, String swiftTranRef, long noticeId, String journalUserName, String approvedUserName, String comments, TransactionReference transactionReference, String traceId, MemoDetails memoDetails) {
        this.name = name;
        this.postingTransactionType = postingTransactionType;
        this.oldTransactionType = oldTransactionType;
        this.customer = customer;
        this.device = device;
        this.user = user;
        this.transactionAccountInfo = transactionAccountInfo;
        this.amount = amount;
        this.bzSendMoneyTransactionDetails = bzSendMoneyTransactionDetails;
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
     * Setters here are plain assignments; none of them validates its argument or rejects null.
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
     * Stored as given, with no scale, rounding or sign check, so a negative or null amount passes
     * through unchanged.
     */
    @Override
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBzSendMoneyTransactionDetails(BzSendMoneyTransactionDetails bzSendMoneyTransactionDetails) {
        this.bzSendMoneyTransactionDetails = bzSendMoneyTransactionDetails;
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
     * Writes into the source AccountDetails inside transactionAccountInfo instead of a field of
     * this class; it throws NullPointerException if that object or its source account is null, and
     * the change is lost if setTransactionAccountInfo later installs a different object.
     */
    @Override
    public void setSourceAccountNumber(long sourceAccountNumber) {
        transactionAccountInfo.getSourceAccount().setAccountNumber(sourceAccountNumber);
    }

    /**
     * Same delegation as the account number: the type is stored on the source account held by
     * transactionAccountInfo.
     */
    @Override
    public void setSourceAccountType(AccountType sourceAccountType) {
        transactionAccountInfo.getSourceAccount().setAccountType(sourceAccountType);
    }

    /**
     * Mirror of the source setters for the target side; getTargetAccount() returns the very object
     * these setters change.
     */
    @Override
    public void setTargetAccountNumber(long targetAccountNumber) {
        transactionAccountInfo.getTargetAccount().setAccountNumber(targetAccountNumber);
    }

    @Override
    public void setTargetAccountType(AccountType targetAccountType) {
        transactionAccountInfo.getTargetAccount().setAccountType(targetAccountType);
    }

    /**
     * Getters return the stored references directly, so callers receive the live objects rather
     * than copies.
     */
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

    /**
     * Resolved on each call from transactionAccountInfo, so it reflects any later
     * setTransactionAccountInfo; the returned AccountDetails is the one the source setters modify.
     */
    @Override
    public AccountDetails getSourceAccount() {
        return transactionAccountInfo.getSourceAccount();
    }

    /**
     * Reference and description also come from transactionAccountInfo; this class has no setters
     * for them, so they change only through that object.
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

    /**
     * The interface itself declares this send-money specific getter, so callers holding only a
     * TransactionInterface can still reach these details.
     */
    @Override
    public BzSendMoneyTransactionDetails getBzSendMoneyTransactionDetails() {
        return bzSendMoneyTransactionDetails;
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
     * Boolean getters use the get prefix, as the interface names them, rather than the usual is
     * form.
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
     * Returns whatever the constructor or setTransactionReference supplied; nothing in this class
     * generates a reference.
     */
    @Override
    public TransactionReference getTransactionReference() {
        return transactionReference;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    /**
     * The same object passed to the constructor or setMemoDetails, or null if neither supplied
     * one.
     */
    @Override
    public MemoDetails getMemoDetails() {
        return memoDetails;
    }

}
