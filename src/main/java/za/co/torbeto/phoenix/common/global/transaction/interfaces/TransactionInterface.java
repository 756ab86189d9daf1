/*
 * Defines what a transaction object exposes to the code that processes it. It covers who and what
 * is involved (customer, device, user, and source and target accounts with their references and
 * descriptions), the amount and value date, flags for PIN, authorisation chain and scheduling, the
 * journal and approved user names, comments, trace id and memo. Only the amount, the account
 * number and type on each side, the transaction reference and the memo details can be changed
 * through it. Channel-specific detail objects come from default methods that build placeholder
 * values, so an implementation overrides only the ones that apply to it.
 */
package za.co.torbeto.phoenix.common.global.transaction.interfaces;

import java.math.BigDecimal;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.dto.Customer;
import za.co.torbeto.phoenix.common.global.device.dto.Device;
import za.co.torbeto.phoenix.common.global.memo.dto.MemoDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.BzSendMoneyTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.CardTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.EftTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.InterestTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.PayOnUsTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.QrPayTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.RedirectTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.ScheduledTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionReference;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.common.global.user.dto.User;

/**
 * An implementation must supply every abstract getter and setter. TransferTransaction, for
 * example, reads all source and target values through a TransactionAccountInfo, so its account
 * methods need that holder to be set.
 */
public interface TransactionInterface
{
    public String getName();
    
    public PostingTransactionType getPostingTransactionType();
    
    public TransactionType getOldTransactionType();
    
    public Customer getCustomer();
    
    public Device getDevice();
    
    public User getUser();
    
    public AccountDetails getSourceAccount();
    
    public String getSourceReference();
    
    public String getSourceDescription();
    
    public AccountDetails getTargetAccount();
    
    public String getTargetReference();
    
    public String getTargetDescription();
    
    public BigDecimal getAmount();
    
    public LocalDate getValueDate();
    
    public String getCategory();
    
    /**
     * Because of the getIs prefix, bean introspection names these properties isPin, isAuthChain
     * and isScheduled rather than pin, authChain and scheduled.
     */
    public boolean getIsPin();
    
    public boolean getIsAuthChain();
    
    public int getNumberOfAttachments();
    
    public boolean getIsScheduled();
    
    public long getScheduledTranId();
    
    public String getSwiftTranRef();
    
    public long getNoticeId();
    
    public String getJournalUserName();
    
    public String getApprovedUserName();
    
    public String getComments();
    
    public TransactionReference getTransactionReference();
    
    public String getTraceId();
    
    public MemoDetails getMemoDetails();
    
    /**
     * Setters cover only the values that may be rewritten after construction. Account data is
     * changed one side and one attribute at a time, not by replacing a whole AccountDetails.
     */
    public void setAmount(BigDecimal amount);
    
    public void setSourceAccountNumber(long sourceAccountNumber);
    
    public void setSourceAccountType(AccountType sourceAccountType);
    
    public void setTargetAccountNumber(long targetAccountNumber);
    
    public void setTargetAccountType(AccountType targetAccountType);
    
    public void setTransactionReference(TransactionReference transactionReference);
    
    public void setMemoDetails(MemoDetails memoDetails);
    
    /**
     * Holds the source and target accounts together with their references and descriptions, which
     * the account getters above may be derived from.
     */
    public TransactionAccountInfo getTransactionAccountInfo();
    
    /**
     * Builds a new placeholder on each call for transactions that carry no card data. Text fields
     * are empty, card number and card id are 0, and amounts are BigDecimal.ZERO. Both conversion
     * rates are BigDecimal.ONE, so multiplying an amount by them leaves it unchanged. The currency
     * is "ZAR" and the original posting type is DEFAULT_TYPE. Fields such as stan, transaction
     * time, billing and settlement currency, retrieval reference and settlement type are null, so
     * readers must check them for null.
     */
    public default CardTransactionDetails getCardTransactionDetails()
    {
        return CardTransactionDetails.builder()
                .acquirerId("")
                .isAcquirer3DSecureCompliant(false)
                .isAcquirerEMVCompliant(false)
                .cardNumber(0)
                .stan(null)
                .msgTypeIndicator("")
                .transactionDateTime(null)
                .forwardingInstitutionId(null)
                .merchantCode("")
                .merchantName("")
                .merchantCountry("")
                .transactionCurrency("ZAR")
                .billingCurrency(null)
                .settlementCurrency(null)
                .settlementAmount(BigDecimal.ZERO)
                .billingConversionRate(BigDecimal.ONE)
                .settlementConversionRate(BigDecimal.ONE)
                .retrievalReferenceNumber(null)
                .settlementType(null)
                .purchaseAmount(BigDecimal.ZERO)
                .cashBackAmount(BigDecimal.ZERO)
                .originalPostingTransactionType(PostingTransactionType.DEFAULT_TYPE)
                .originalAmountForReversal(BigDecimal.ZERO)
                .originalFeeForReversal(BigDecimal.ZERO)
                .originalVatForReversal(BigDecimal.ZERO)
                .originalInterchangeForReversal(BigDecimal.ZERO)
                .cardId(0)
                .foreignCurrencyAmount(BigDecimal.ZERO)
                .approvalCode("")
                .electronicCommerceIndicators("")
                .build();
    }

    /**
     * Positional placeholder with four zero amounts, two zero numbers, three empty strings and a
     * null last argument; the order must match the BzSendMoneyTransactionDetails constructor.
     */
    public default BzSendMoneyTransactionDetails getBzSendMoneyTransactionDetails()
    {
        return new BzSendMoneyTransactionDetails(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, "", "", "", null);
    }

    /**
     * Placeholder whose only value is null, so callers reading it must allow for null.
     */
    public default InterestTransactionDetails getInterestTransactionDetails()
    {
        return new InterestTransactionDetails(null);
    }

    /**
     * Placeholder with two zero amounts and a zero long.
     */
    public default RedirectTransactionDetails getRedirectTransactionDetails()
    {
        return new RedirectTransactionDetails(BigDecimal.ZERO, BigDecimal.ZERO, 0L);
    }

    /**
     * Placeholder with a zero number and a zero amount.
     */
    public default QrPayTransactionDetails getQrPayTransactionDetails()
    {
        return new QrPayTransactionDetails(0, BigDecimal.ZERO);
    }

    /**
     * The EFT, pay-on-us and scheduled placeholders hold only zeros, so an implementation that
     * does not override them reports 0 for every value in them.
     */
    public default EftTransactionDetails getEftTransactionDetails()
    {
        return new EftTransactionDetails(0);
    }

    public default PayOnUsTransactionDetails getPayOnUsTransactionDetails()
    {
        return new PayOnUsTransactionDetails(0);
    }

    public default ScheduledTransactionDetails getScheduledTransactionDetails()
    {
        return new ScheduledTransactionDetails(0, 0);
    }
}
