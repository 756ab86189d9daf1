/*
 * Mutable transfer implementation of TransactionInterface. It keeps every value in its own field
 * except the account data, which lives in one TransactionAccountInfo. The source and target
 * getters read through that holder, and the account number and type setters write into the
 * AccountDetails objects it returns, so the holder must be set before any of them is used. The
 * channel-specific detail getters are not overridden, so this class returns the interface's
 * placeholder objects for card, EFT and the other details. Values can be given all at once to the
 * constructor or changed one at a time with setters.
 */
package za.co.torbeto.phoenix.common.global.transfer.dto;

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

public class TransferTransaction implements TransactionInterface
{
    private String name;
    private PostingTransactionType postingTransactionType;
    private TransactionType oldTransactionType;
    private Customer customer;
    private Device device;
    private User user;
    /**
     * The single source for source and target accounts, references and descriptions; replacing it
     * changes what every account getter returns.
     */
    private TransactionAccountInfo transactionAccountInfo;
    private BigDecimal amount;
    private LocalDate valueDate;
    private String category;
    /**
     * Read through getIsPin, getIsAuthChain and getIsScheduled so that the names match the
     * interface.
     */
    private boolean isPin;
    private boolean isAuthChain;
    private boolean isScheduled;
    private int numberOfAttachments;
    /**
     * Stored separately from isScheduled; setting one does not change the other.
     */
    private long scheduledTranId;
    private String swiftTranRef;
    private long noticeId;
    private String journalUserName;
    private String approvedUserName;
    private String comments;
    /**
     * transactionReference and memoDetails are among the few fields that code holding only a
     * TransactionInterface can replace.
     */
    private TransactionReference transactionReference;
    private String traceId;
    private MemoDetails memoDetails;

    /**
     * Arguments are positional and many share a type. The three booleans come in the order isPin,
     * isAuthChain, isScheduled, and there are several Strings in a row, so swapping two neighbours
     * still compiles. No argument is checked: a null transactionAccountInfo is accepted here and
     * only fails later in the account getters and setters.
     */
    public TransferTransaction(String name, PostingTransactionType postingTransactionType, TransactionType oldTransactionType, Customer customer, Device device, User user,
                               TransactionAccountInfo transactionAccountInfo, BigDecimal amount,
                               LocalDate valueDate, String category, boolean isPin, boolean isAuthChain, boolean isScheduled, int numberOfAttachments, long scheduledTranId, String swiftTranRef,
                               long noticeId, String journalUserName, String approvedUserName, String comments, TransactionReference transactionReference, String traceId, MemoDetails memoDetails)
    {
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

    public void setName(final String NAME)
    {
        this.name = NAME;
    }

    public void setPostingTransactionType(final PostingTransactionType POSTING_TRANSACTION_TYPE)
    {
        this.postingTransactionType = POSTING_TRANSACTION_TYPE;
    }

    public void setOldTransactionType(final TransactionType OLD_TRANSACTION_TYPE)
    {
        this.oldTransactionType = OLD_TRANSACTION_TYPE;
    }

    public void setCustomer(final Customer CUSTOMER)
    {
        this.customer = CUSTOMER;
    }

    public void setDevice(final Device DEVICE)
    {
        this.device = DEVICE;
    }

    public void setUser(final User USER)
    {
        this.user = USER;
    }

    /**
     * Swaps the holder that the account getters and setters go through. The reference is stored as
     * given, so a holder shared with another transaction is changed for both by the account
     * setters.
     */
    public void setTransactionAccountInfo(final TransactionAccountInfo TRANSACTION_ACCOUNT_INFO)
    {
        this.transactionAccountInfo = TRANSACTION_ACCOUNT_INFO;
    }

    /**
     * Part of the interface, so code holding only a TransactionInterface can change the amount
     * after construction.
     */
    @Override
    public void setAmount(final BigDecimal AMOUNT)
    {
        this.amount = AMOUNT;
    }

    public void setValueDate(final LocalDate VALUE_DATE)
    {
        this.valueDate = VALUE_DATE;
    }

    public void setCategory(final String CATEGORY)
    {
        this.category = CATEGORY;
    }

    /**
     * Named setIs... to pair with the getIs... getters required by the interface.
     */
    public void setIsPin(final boolean IS_PIN)
    {
        this.isPin = IS_PIN;
    }

    public void setIsAuthChain(final boolean IS_AUTH_CHAIN)
    {
        this.isAuthChain = IS_AUTH_CHAIN;
    }

    public void setIsScheduled(final boolean IS_SCHEDULED)
    {
        this.isScheduled = IS_SCHEDULED;
    }

    public void setNumberOfAttachments(final int NUMBER_OF_ATTACHMENTS)
    {
        this.numberOfAttachments = NUMBER_OF_ATTACHMENTS;
    }

    public void setScheduledTranId(final long SCHEDULED_TRAN_ID)
    {
        this.scheduledTranId = SCHEDULED_TRAN_ID;
    }

    public void setSwiftTranRef(final String SWIFT_TRAN_REF)
    {
        this.swiftTranRef = SWIFT_TRAN_REF;
    }

    public void setNoticeId(final long NOTICE_ID)
    {
        this.noticeId = NOTICE_ID;
    }

    public void setJournalUserName(final String JOURNAL_USER_NAME)
    {
        this.journalUserName = JOURNAL_USER_NAME;
    }

    public void setApprovedUserName(final String APPROVED_USER_NAME)
    {
        this.approvedUserName = APPROVED_USER_NAME;
    }

    public void setComments(final String COMMENTS)
    {
        this.comments = COMMENTS;
    }

    @Override
    public void setTransactionReference(final TransactionReference TRANSACTION_REFERENCE)
    {
        this.transactionReference = TRANSACTION_REFERENCE;
    }

    public void setTraceId(final String TRACE_ID)
    {
        this.traceId = TRACE_ID;
    }

    @Override
    public void setMemoDetails(final MemoDetails MEMO_DETAILS)
    {
        this.memoDetails = MEMO_DETAILS;
    }

    /**
     * Changes the number inside the existing source AccountDetails rather than replacing it, so
     * anyone else holding that object sees the new number. If transactionAccountInfo is null, this
     * throws NullPointerException.
     */
    @Override
    public void setSourceAccountNumber(final long SOURCE_ACCOUNT_NUMBER)
    {
        transactionAccountInfo.getSourceAccount().setAccountNumber(SOURCE_ACCOUNT_NUMBER);
    }

    @Override
    public void setSourceAccountType(final AccountType SOURCE_ACCOUNT_TYPE)
    {
        transactionAccountInfo.getSourceAccount().setAccountType(SOURCE_ACCOUNT_TYPE);
    }

    /**
     * Works like the source setters above, but on the target AccountDetails.
     */
    @Override
    public void setTargetAccountNumber(final long TARGET_ACCOUNT_NUMBER)
    {
        transactionAccountInfo.getTargetAccount().setAccountNumber(TARGET_ACCOUNT_NUMBER);
    }

    @Override
    public void setTargetAccountType(final AccountType TARGET_ACCOUNT_TYPE)
    {
        transactionAccountInfo.getTargetAccount().setAccountType(TARGET_ACCOUNT_TYPE);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public PostingTransactionType getPostingTransactionType()
    {
        return postingTransactionType;
    }

    @Override
    public TransactionType getOldTransactionType()
    {
        return oldTransactionType;
    }

    @Override
    public Customer getCustomer()
    {
        return customer;
    }

    @Override
    public Device getDevice()
    {
        return device;
    }

    @Override
    public User getUser()
    {
        return user;
    }

    /**
     * Returns the holder itself, so changes a caller makes to it are seen by this transaction.
     */
    @Override
    public TransactionAccountInfo getTransactionAccountInfo()
    {
        return transactionAccountInfo;
    }

    /**
     * Each of the six source and target getters delegates to transactionAccountInfo, so each
     * throws NullPointerException while that field is null.
     */
    @Override
    public AccountDetails getSourceAccount()
    {
        return transactionAccountInfo.getSourceAccount();
    }

    @Override
    public String getSourceReference()
    {
        return transactionAccountInfo.getSourceReference();
    }

    @Override
    public String getSourceDescription()
    {
        return transactionAccountInfo.getSourceDescription();
    }

    @Override
    public AccountDetails getTargetAccount()
    {
        return transactionAccountInfo.getTargetAccount();
    }

    @Override
    public String getTargetReference()
    {
        return transactionAccountInfo.getTargetReference();
    }

    @Override
    public String getTargetDescription()
    {
        return transactionAccountInfo.getTargetDescription();
    }

    @Override
    public BigDecimal getAmount()
    {
        return amount;
    }

    @Override
    public LocalDate getValueDate()
    {
        return valueDate;
    }

    @Override
    public String getCategory()
    {
        return category;
    }

    /**
     * The boolean getters return the stored flags as they are; each is false unless the
     * constructor or a setter set it.
     */
    @Override
    public boolean getIsPin()
    {
        return isPin;
    }

    @Override
    public boolean getIsAuthChain()
    {
        return isAuthChain;
    }

    @Override
    public boolean getIsScheduled()
    {
        return isScheduled;
    }

    @Override
    public int getNumberOfAttachments()
    {
        return numberOfAttachments;
    }

    @Override
    public long getScheduledTranId()
    {
        return scheduledTranId;
    }

    @Override
    public String getSwiftTranRef()
    {
        return swiftTranRef;
    }

    @Override
    public long getNoticeId()
    {
        return noticeId;
    }

    @Override
    public String getJournalUserName()
    {
        return journalUserName;
    }

    @Override
    public String getApprovedUserName()
    {
        return approvedUserName;
    }

    @Override
    public String getComments()
    {
        return comments;
    }

    /**
     * Returns whatever the constructor or setTransactionReference last stored, including null.
     */
    @Override
    public TransactionReference getTransactionReference()
    {
        return transactionReference;
    }

    @Override
    public String getTraceId()
    {
        return traceId;
    }

    @Override
    public MemoDetails getMemoDetails()
    {
        return memoDetails;
    }
}
