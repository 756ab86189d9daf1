/*
 * A mutable transaction record for a buy, implementing TransactionInterface so it can travel the
 * same posting path as other transaction types. The constructor fills every common transaction
 * field, while the four buy-specific fields (item name, meter number, cell number, service
 * provider) stay null until their setters are called. The account-number and account-type setters,
 * and the source and target getters, all go through the held TransactionAccountInfo rather than
 * fields of their own. That object must therefore be set before any of them is used. Getters hand
 * back the stored references as they are, so callers share and can mutate the same Customer,
 * Device, account info and memo objects.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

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

public class BuyPostingTransaction implements TransactionInterface {

    /**
     * Buy-specific fields are not constructor parameters, so they read as null until
     * setBuyItemName, setMeterNumber, setCellNumber or setServiceProviderName is called after
     * construction.
     */
    private String buyItemName;
    private String meterNumber;
    private String cellNumber;
    private String serviceProviderName;

    private String name;
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * Shared holder for the source and target account details, references and descriptions; the
     * account setters below change the nested AccountDetails in place, so anyone else holding this
     * same TransactionAccountInfo sees those changes.
     */
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;
    private LocalDate valueDate;
    private String category;
    /**
     * These flags use getIsPin/setIsPin-style accessors rather than isPin(), so a bean-style
     * property name derived from the accessors is isPin, isAuthChain and isScheduled.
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


    public String getBuyItemName() {
        return buyItemName;
    }

    public void setBuyItemName(String buyItemName) {
        this.buyItemName = buyItemName;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    /**
     * Takes all 23 common fields positionally; several neighbours share a type (three booleans,
     * scheduledTranId and noticeId as longs, journalUserName, approvedUserName and comments as
     * Strings), so swapping two of them still compiles and silently stores the values in the wrong
     * fields.
     */
    public BuyPostingTransaction(String name, PostingTransactionType postingTransactionType,
                                 TransactionType oldTransactionType, Customer customer,
                                 Device device, User user,
                                 TransactionAccountInfo transactionAccountInfo,
                                 BigDecimal amount,
                                 LocalDate valueDate, String category,
                                 boolean isPin, boolean isAuthChain,
                                 boolean isScheduled, int numberOfAttachments,
                                 long scheduledTranId, String swiftTranRef,
                                 long noticeId, String journalUserName,
                                 String approvedUserName, String comments,
                                 TransactionReference transactionReference,
                                 String traceId, MemoDetails memoDetails) {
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

    public void setTransactionAccountInfo(TransactionAccountInfo transactionAccountInfo) {
        this.transactionAccountInfo = transactionAccountInfo;
    }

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
     * Assigns the field directly; the parameter is named pin, so no this-qualification is needed
     * to tell it apart from isPin.
     */
    public void setIsPin(boolean pin) {
        isPin = pin;
    }

    public void setIsAuthChain(boolean authChain) {
        isAuthChain = authChain;
    }

    public void setIsScheduled(boolean IsScheduled) {
        this.isScheduled = IsScheduled;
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
        // Writes into the source AccountDetails inside transactionAccountInfo instead of a field
        // here; a NullPointerException follows if transactionAccountInfo or its source account is
        // null.
        this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
    }

    @Override
    public void setSourceAccountType(AccountType type) {
        // Same delegation as the source account number: it changes the type on the shared source
        // AccountDetails and needs both objects to be non-null.
        this.transactionAccountInfo.getSourceAccount().setAccountType(type);
    }

    @Override
    public void setTargetAccountNumber(long accountNumber) {
        // Writes into the target AccountDetails in place; a null transactionAccountInfo or a null
        // target account gives a NullPointerException.
        this.transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);

    }

    @Override
    public void setTargetAccountType(AccountType type) {
        // Changes the type on the shared target AccountDetails, with the same non-null requirement
        // as the number setter above.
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

    @Override
    public AccountDetails getSourceAccount() {
        // No account is stored on this class itself; this reads through to transactionAccountInfo
        // and throws a NullPointerException if that is null.
        return  transactionAccountInfo.getSourceAccount();
    }

    @Override
    public String getSourceReference() {
        // Like the other source and target getters, the value comes from transactionAccountInfo,
        // so a later setTransactionAccountInfo changes what all six of them return.
        return  transactionAccountInfo.getSourceReference();
    }

    @Override
    public String getSourceDescription() {
        return  transactionAccountInfo.getSourceDescription();
    }

    @Override
    public AccountDetails getTargetAccount() {
        return  transactionAccountInfo.getTargetAccount();
    }

    @Override
    public String getTargetReference() {
        return  transactionAccountInfo.getTargetReference();
    }

    @Override
    public String getTargetDescription() {
        return  transactionAccountInfo.getTargetDescription();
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
