/*
 * Holds every value of one transaction as a mutable object behind TransactionInterface, so code
 * written against that interface can read and adjust it. The constructor fills all fields at once,
 * and plain setters replace them one at a time. The source and target account accessors keep no
 * state of their own: they reach into the TransactionAccountInfo field on each call, so that field
 * must be set before they run. The class defines no equals, hashCode or toString, so instances
 * compare by identity.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.PayOnUsTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.transaction.interfaces.TransactionInterface;
import za.co.torbeto.phoenix.common.global.user.dto.User;

public class PayOnUsTransaction  implements TransactionInterface {

    private String name;
    /**
     * postingTransactionType and oldTransactionType are stored and returned independently, and
     * nothing here keeps them in step.
     */
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Holds the source and target accounts, references and descriptions; every account getter and
     * setter below goes through this object.
     */
    private TransactionAccountInfo transactionAccountInfo;
    /**
     * Stored as given, null included; no scale or sign is enforced here.
     */
    private BigDecimal amount;
    private PayOnUsTransactionDetails payOnUsTransactionDetails;
    private LocalDate valueDate;
    private String category;
    /**
     * These three flags are read through getIsPin, getIsAuthChain and getIsScheduled, so JavaBeans
     * tooling sees properties named isPin, isAuthChain and isScheduled.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    private int numberOfAttachments;
    /**
     * scheduledTranId and noticeId are primitive longs, so they can never be null; a caller with
     * no id still has to pass a number.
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
     * Parameters are positional, and several neighbours share a type (the three booleans, the
     * long, String, long run, and the three user-name and comment Strings), so swapped arguments
     * compile without complaint. Each argument is assigned by reference with no null check or
     * validation.
     */
    public PayOnUsTransaction(String name,
                              PostingTransactionType postingTransactionType,
                              TransactionType oldTransactionType,
                              Customer customer,
                              Device device,
                              User user,
                              TransactionAccountInfo transactionAccountInfo,
                              BigDecimal amount,
                              PayOnUsTransactionDetails payOnUsTransactionDetails,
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
        this.name = name;
        this.postingTransactionType = postingTransactionType;
        this.oldTransactionType = oldTransactionType;
        this.customer = customer;
        this.device = device;
        this.user = user;
        this.transactionAccountInfo = transactionAccountInfo;
        this.amount = amount;
        this.payOnUsTransactionDetails = payOnUsTransactionDetails;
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
     * Because setAmount is part of TransactionInterface, shared code can change the amount after
     * construction; nothing else in the object is recomputed when it does.
     */
    @Override
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPayOnUsTransactionDetails(PayOnUsTransactionDetails payOnUsTransactionDetails) {
        this.payOnUsTransactionDetails = payOnUsTransactionDetails;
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
     * Writes into the source AccountDetails taken from transactionAccountInfo rather than a field
     * of this class, and throws NullPointerException if transactionAccountInfo or its source
     * account is null.
     */
    @Override
    public void setSourceAccountNumber(long accountNumber) {
        this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setSourceAccountType(AccountType type) {
        this.transactionAccountInfo.getSourceAccount().setAccountType(type);
    }

    /**
     * Works like the source setters but on the target account, with the same null requirements.
     */
    @Override
    public void setTargetAccountNumber(long accountNumber) {
        this.transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setTargetAccountType(AccountType type) {
        this.transactionAccountInfo.getTargetAccount().setAccountType(type);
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

    /**
     * Reads transactionAccountInfo again on every call, so the result reflects a later
     * setTransactionAccountInfo; it throws NullPointerException while that field is null.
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

    /**
     * The target getters follow the same pattern and the same null rule as the source getters
     * above.
     */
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
    public PayOnUsTransactionDetails getPayOnUsTransactionDetails() {
        return payOnUsTransactionDetails;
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
     * The boolean getters use the getIs prefix to match the TransactionInterface methods they
     * override, not the usual isX form.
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

    @Override
    public TransactionReference getTransactionReference() {
        return transactionReference;
    }

    /**
     * Trace id and memo details are only stored and returned; no method of this class reads them.
     */
    @Override
    public String getTraceId() {
        return traceId;
    }

    @Override
    public MemoDetails getMemoDetails() {
        return memoDetails;
    }
}
