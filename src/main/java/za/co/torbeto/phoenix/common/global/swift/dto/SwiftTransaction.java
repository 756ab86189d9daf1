/*
 * Mutable record of one transaction that implements TransactionInterface. It holds the customer,
 * device and user, the amount and value date, a posting type and an old transaction type,
 * scheduling and approval details, references and memo data. Most accessors read or write their
 * own field, but every source and target account accessor goes through transactionAccountInfo, so
 * that must be set before any of them is called. All values come in through one positional
 * constructor and can be changed later through setters.
 */
package za.co.torbeto.phoenix.common.global.swift.dto;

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

public class SwiftTransaction implements TransactionInterface {

    private String name;
    /**
     * Stored separately from oldTransactionType; neither is derived from the other, and each has
     * its own getter.
     */
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Holds both the source and the target side; ten of the accessors below delegate to it instead
     * of keeping their own copies.
     */
    private TransactionAccountInfo transactionAccountInfo;
    /**
     * No sign or scale is enforced here; setAmount stores the value exactly as given, including
     * null.
     */
    private BigDecimal amount;
    private LocalDate valueDate;
    private String category;
    /**
     * Three independent flags, exposed through the getIs getters declared by TransactionInterface.
     */
    private boolean isPin;
    private boolean isAuthChain;
    /**
     * Nothing here ties isScheduled to scheduledTranId; each is stored as given.
     */
    private boolean isScheduled;
    private int numberOfAttachments;
    /**
     * scheduledTranId and noticeId are primitives, so they are never null, and a caller with no
     * value must still pass some number.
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
     * Arguments are positional, and several neighbours share a type: three booleans in a row, two
     * longs separated only by a String, and runs of Strings. Swapping two of the same type
     * compiles and silently mixes up fields, so match the order exactly.
     */
    public SwiftTransaction(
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
            MemoDetails memoDetails) {
        // Every argument is stored as given with no null checks, so mutable arguments such as
        // customer or transactionAccountInfo stay the same objects the caller holds.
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

    @Override
    public void setSourceAccountNumber(long accountNumber) {
        // Writes into the source account obtained from transactionAccountInfo; throws
        // NullPointerException if transactionAccountInfo or its source account is null.
        transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setSourceAccountType(AccountType type) {
        transactionAccountInfo.getSourceAccount().setAccountType(type);
    }

    @Override
    public void setTargetAccountNumber(long accountNumber) {
        // Target-side counterpart of the source setters, with the same need for
        // transactionAccountInfo and its target account to be present.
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public PostingTransactionType getPostingTransactionType() {
        return postingTransactionType;
    }

    public void setPostingTransactionType(PostingTransactionType postingTransactionType) {
        this.postingTransactionType = postingTransactionType;
    }

    @Override
    public TransactionType getOldTransactionType() {
        return oldTransactionType;
    }

    public void setOldTransactionType(TransactionType oldTransactionType) {
        this.oldTransactionType = oldTransactionType;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public TransactionAccountInfo getTransactionAccountInfo() {
        return transactionAccountInfo;
    }

    public void setTransactionAccountInfo(TransactionAccountInfo transactionAccountInfo) {
        // Replacing this changes what every source and target accessor returns, since none of them
        // keeps values on this object.
        this.transactionAccountInfo = transactionAccountInfo;
    }

    @Override
    public AccountDetails getSourceAccount() {
        // Read from transactionAccountInfo on each call rather than stored here; the same holds
        // for the other source and target getters below.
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
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Override
    public LocalDate getValueDate() {
        return valueDate;
    }

    public void setValueDate(LocalDate valueDate) {
        this.valueDate = valueDate;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean getIsPin() {
        return isPin;
    }

    public void setIsPin(boolean isPin) {
        this.isPin = isPin;
    }

    @Override
    public boolean getIsAuthChain() {
        return isAuthChain;
    }

    public void setIsAuthChain(boolean isAuthChain) {
        this.isAuthChain = isAuthChain;
    }

    @Override
    public boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    @Override
    public int getNumberOfAttachments() {
        return numberOfAttachments;
    }

    public void setNumberOfAttachments(int numberOfAttachments) {
        this.numberOfAttachments = numberOfAttachments;
    }

    @Override
    public long getScheduledTranId() {
        return scheduledTranId;
    }

    public void setScheduledTranId(long scheduledTranId) {
        this.scheduledTranId = scheduledTranId;
    }

    @Override
    public String getSwiftTranRef() {
        return swiftTranRef;
    }

    public void setSwiftTranRef(String swiftTranRef) {
        this.swiftTranRef = swiftTranRef;
    }

    @Override
    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public String getJournalUserName() {
        return journalUserName;
    }

    public void setJournalUserName(String journalUserName) {
        this.journalUserName = journalUserName;
    }

    @Override
    public String getApprovedUserName() {
        return approvedUserName;
    }

    public void setApprovedUserName(String approvedUserName) {
        this.approvedUserName = approvedUserName;
    }

    @Override
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public MemoDetails getMemoDetails() {
        return memoDetails;
    }

    @Override
    public void setMemoDetails(MemoDetails memoDetails) {
        this.memoDetails = memoDetails;
    }

    @Override
    public TransactionReference getTransactionReference() {
        return transactionReference;
    }

    @Override
    public void setTransactionReference(TransactionReference transactionReference) {
        this.transactionReference = transactionReference;
    }

    @Override
    public String toString() {
        // Lists every field except memoDetails and relies on the nested objects' own toString
        // output; null fields print as "null".
        return "SwiftTransaction [name=" + name + ", postingTransactionType=" + postingTransactionType
                + ", oldTransactionType=" + oldTransactionType + ", customer=" + customer + ", device=" + device
                + ", user=" + user + ", transactionAccountInfo=" + transactionAccountInfo + ", amount=" + amount
                + ", valueDate=" + valueDate + ", category=" + category + ", isPin=" + isPin + ", isAuthChain="
                + isAuthChain + ", isScheduled=" + isScheduled + ", numberOfAttachments=" + numberOfAttachments
                + ", scheduledTranId=" + scheduledTranId + ", swiftTranRef=" + swiftTranRef + ", noticeId=" + noticeId
                + ", journalUserName=" + journalUserName + ", approvedUserName=" + approvedUserName + ", comments="
                + comments + ", transactionReference=" + transactionReference + ", traceId=" + traceId + "]";
    }
}
