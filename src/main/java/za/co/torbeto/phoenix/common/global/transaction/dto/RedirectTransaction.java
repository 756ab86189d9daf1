/*
 * Carries one redirect transaction through code written against TransactionInterface. The
 * constructor fills all twenty-four fields at once, the setters replace them one at a time, and
 * the getters return them. Account data is not held directly: the source and target getters and
 * setters go through the stored TransactionAccountInfo and the AccountDetails objects it returns.
 * RedirectTransactionDetails holds the redirect amounts, and toString prints most fields together
 * with the breakage amount from those details. No argument is validated, so nulls are stored as
 * given.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

public class RedirectTransaction implements TransactionInterface {

    private String name;
    private PostingTransactionType postingTransactionType;
    /**
     * Stored independently of postingTransactionType, and nothing keeps the two types in step.
     */
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    /**
     * Customer, device and user are stored as passed and returned as the same references.
     */
    private User user;
    /**
     * Holds the source and target accounts, references and descriptions. Every account getter and
     * setter below reads or writes through it, so it must be non-null before any of them is
     * called.
     */
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;

    /**
     * Holds the redirect amounts and the target account id. toString reads its breakage amount, so
     * it must be non-null whenever the object is printed.
     */
    private RedirectTransactionDetails redirectTransactionDetails;

    /**
     * A LocalDate with no time or zone, and nothing compares it to the current date.
     */
    private LocalDate valueDate;
    private String category;
    /**
     * These flags are read through getIsPin, getIsAuthChain and getIsScheduled and written through
     * the matching setIs methods.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    /**
     * Only a stored count: nothing ties it to any attachment list, and negative values are
     * accepted.
     */
    private int numberOfAttachments;
    /**
     * Primitive longs, unlike the object fields, can never be null, so the constructor needs an
     * explicit value for each.
     */
    private long scheduledTranId;
    private String swiftTranRef;
    private long noticeId;
    private String journalUserName;
    private String approvedUserName;
    private String comments;
    /**
     * Kept as an object with its own getter and setter, separate from the source and target
     * reference strings read from transactionAccountInfo.
     */
    private TransactionReference transactionReference;
    private String traceId;
    private MemoDetails memoDetails;

    /**
     * Every argument is assigned in order with no checks. Several neighbouring parameters share a
     * type and are easy to misplace: isPin, isAuthChain and isScheduled are three booleans in a
     * row, and journalUserName, approvedUserName and comments are three Strings in a row.
     */
    public RedirectTransaction(String name, PostingTransactionType postingTransactionType, TransactionType oldTransactionType,
                               Customer customer, Device device, User user, TransactionAccountInfo transactionAccountInfo,
                               BigDecimal amount, RedirectTransactionDetails redirectTransactionDetails, LocalDate valueDate, String category, boolean isPin,
                               boolean isAuthChain, boolean isScheduled, int numberOfAttachments, long scheduledTranId,
                               String swiftTranRef, long noticeId, String journalUserName,
                               String approvedUserName, String comments, TransactionReference transactionReference,
                               String traceId, MemoDetails memoDetails) {
        this.name = name;
        this.postingTransactionType = postingTransactionType;
        this.oldTransactionType = oldTransactionType;
        this.customer = customer;
        this.device = device;
        this.user = user;
        this.transactionAccountInfo = transactionAccountInfo;
        this.amount = amount;

        this.redirectTransactionDetails = redirectTransactionDetails;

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

    public void setTransactionAccountInfo(TransactionAccountInfo transactionAccountInfo) {
        this.transactionAccountInfo = transactionAccountInfo;
    }

    /**
     * No scale or sign check is made, so the amount is stored exactly as passed.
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

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public void setMemoDetails(MemoDetails memoDetails) {
        this.memoDetails = memoDetails;
    }

    @Override
    public void setSourceAccountNumber(long accountNumber) {
        // Writes through transactionAccountInfo.getSourceAccount(), so transactionAccountInfo and
        // its source account must both be non-null. This class keeps no account field of its own.
        this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setSourceAccountType(AccountType accountType) {
        this.transactionAccountInfo.getSourceAccount().setAccountType(accountType);
    }

    @Override
    public void setTargetAccountNumber(long accountNumber) {
        // The target-account setters follow the same path through getTargetAccount, so they need a
        // non-null target account.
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

    @Override
    public TransactionAccountInfo getTransactionAccountInfo() {
        return transactionAccountInfo;
    }

    @Override
    public AccountDetails getSourceAccount() {
        // These account, reference and description getters read from transactionAccountInfo on
        // each call, so they follow any later setTransactionAccountInfo.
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
    public String getTraceId() {
        return traceId;
    }

    @Override
    public MemoDetails getMemoDetails() {
        return memoDetails;
    }

    /**
     * Passing null is accepted here but makes toString throw afterwards.
     */
    public void setRedirectTransactionDetails(RedirectTransactionDetails redirectTransactionDetails) {
        this.redirectTransactionDetails = redirectTransactionDetails;
    }

    @Override
    public RedirectTransactionDetails getRedirectTransactionDetails() {
        return redirectTransactionDetails;
    }

    @Override
    public void setTransactionReference(TransactionReference transactionReference) {
        this.transactionReference = transactionReference;
    }

    @Override
    public TransactionReference getTransactionReference() {
        return transactionReference;
    }

    @Override
    public String toString() {
        // Calls redirectTransactionDetails.getBreakageAmount() directly, so null details throw
        // NullPointerException, while other null fields print as "null". Only the breakage amount
        // is shown from the details, memoDetails is left out, and the output begins with the
        // literal label InterestTransaction.
        return "InterestTransaction [name=" + name + ", postingTransactionType=" + postingTransactionType
                + ", oldTransactionType=" + oldTransactionType + ", customer=" + customer + ", device="
                + device + ", user=" + user + ", transactionAccountInfo=" + transactionAccountInfo + ", amount="
                + amount + ", redirectTransactionDetails - breakageAmount = " +
                redirectTransactionDetails.getBreakageAmount() + ", valueDate=" + valueDate + ", cardTransactionDetails="
                + ", category=" + category + ", isPin=" + isPin + ", isAuthChain=" + isAuthChain
                + ", isScheduled=" + isScheduled + ", numberOfAttachments=" + numberOfAttachments + ", scheduledTranId="
                + scheduledTranId + ", swiftTranRef=" + swiftTranRef + ", noticeId=" + noticeId
                + ", journalUserName=" + journalUserName + ", approvedUserName=" + approvedUserName + ", comments="
                + comments + ", transactionReference=" + transactionReference + ", traceId=" + traceId + "]";
    }


}
