/*
 * Mutable carrier for what is needed to post a transaction: who started it and from which device,
 * the accounts and references, amount and value date, scheduling and approval details, and memo
 * data. It implements TransactionInterface, so posting code can read and adjust it through that
 * interface alone. Account numbers, types, references and descriptions are not held here. They are
 * read from and written to the TransactionAccountInfo object, so that object must be set before
 * any of those methods run, or they throw NullPointerException.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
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

/*
 * This class contains all transaction information to be posted.
 */
public class BusinessTransaction implements TransactionInterface, Serializable {
  private static final long serialVersionUID = 4304244633328346526L;
  private String name;
  /**
   * The posting type and the older TransactionType are kept and set independently; nothing here
   * keeps them consistent with each other.
   */
  private PostingTransactionType postingTransactionType;
  private TransactionType oldTransactionType;
  /**
   * Customer, device and user are stored as given, may be null, and are all printed by toString.
   */
  private Customer customer;
  private Device device;
  private User user;
  /**
   * Held by reference as passed in, not copied, so it is shared with whoever built it.
   */
  private TransactionAccountInfo transactionAccountInfo;

  /**
   * BigDecimal keeps the exact scale it was given; no rounding or sign check is applied here.
   */
  private BigDecimal amount;
  private LocalDate valueDate;
  private String category;
  private boolean isPin;
  private boolean isAuthChain;
  private boolean isScheduled;
  /**
   * These numeric fields are primitives, so they can never be null; there is no separate marker
   * for an absent scheduled transaction or notice.
   */
  private int numberOfAttachments;
  private long scheduledTranId;
  private String swiftTranRef;
  private long noticeId;

  /**
   * Both user names are free strings; nothing here checks that they differ or that an approval
   * took place.
   */
  private String journalUserName;
  private String approvedUserName;
  private String comments;
  private TransactionReference transactionReference;
  private String traceId;

  private MemoDetails memoDetails;

  /**
   * Takes every field in one call with no defaults or checks, so any object argument may be null;
   * there is no no-argument constructor.
   */
  public BusinessTransaction(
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

  /*
   * Setters
   */

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Despite the parameter name, this writes the posting type, not oldTransactionType.
   */
  public void setPostingTransactionType(PostingTransactionType transactionType) {
    this.postingTransactionType = transactionType;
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

  /**
   * Declared by TransactionInterface, so code holding only the interface can replace the amount
   * after construction.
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

  /**
   * Declared by TransactionInterface alongside setMemoDetails, so both can be filled in after
   * construction by code that knows only the interface.
   */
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
   * Writes through to the source account inside transactionAccountInfo instead of to a field here;
   * it throws NullPointerException if transactionAccountInfo or its source account is null.
   */
  @Override
  public void setSourceAccountNumber(long accountNumber) {
    this.transactionAccountInfo.getSourceAccount().setAccountNumber(accountNumber);
  }

  /**
   * Sets only the type on the source account; the number has to be set separately through
   * setSourceAccountNumber.
   */
  @Override
  public void setSourceAccountType(AccountType accountType) {
    this.transactionAccountInfo.getSourceAccount().setAccountType(accountType);
  }

  /**
   * Same write-through as the source setters, applied to the target account.
   */
  @Override
  public void setTargetAccountNumber(long accountNumber) {
    this.transactionAccountInfo.getTargetAccount().setAccountNumber(accountNumber);
  }

  @Override
  public void setTargetAccountType(AccountType accountType) {
    this.transactionAccountInfo.getTargetAccount().setAccountType(accountType);
  }

  /*
   * Getters
   */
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

  /**
   * Read from transactionAccountInfo on each call, so replacing the info object through its setter
   * is reflected immediately.
   */
  @Override
  public AccountDetails getSourceAccount() {
    return this.transactionAccountInfo.getSourceAccount();
  }

  /**
   * Source and target references and descriptions come from transactionAccountInfo, not from the
   * separate transactionReference field.
   */
  @Override
  public String getSourceReference() {
    return this.transactionAccountInfo.getSourceReference();
  }

  @Override
  public String getSourceDescription() {
    return this.transactionAccountInfo.getSourceDescription();
  }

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

  /**
   * Returns the stored BigDecimal itself; BigDecimal is immutable, so callers cannot change the
   * amount through it.
   */
  @Override
  public BigDecimal getAmount() {
    return this.amount;
  }

  @Override
  public LocalDate getValueDate() {
    return this.valueDate;
  }

  @Override
  public String getCategory() {
    return this.category;
  }

  /**
   * The boolean getters keep the getIs prefix used by the setters, as the interface declares them,
   * rather than the usual isX form.
   */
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
    return this.transactionReference;
  }

  @Override
  public String getTraceId() {
    return this.traceId;
  }

  @Override
  public MemoDetails getMemoDetails() {
    return this.memoDetails;
  }

  @Override
  public String toString() {
    // Text fields are wrapped in single quotes, so a null one prints as 'null' and cannot be told
    // apart from the string "null". Nested objects print through their own toString, so the output
    // shows whatever customer, user and device choose to expose.
    return "BusinessTransaction{"
        + "name='"
        + name
        + '\''
        + ", postingTransactionType="
        + postingTransactionType
        + ", oldTransactionType="
        + oldTransactionType
        + ", customer="
        + customer
        + ", device="
        + device
        + ", user="
        + user
        + ", transactionAccountInfo="
        + transactionAccountInfo
        + ", amount="
        + amount
        + ", valueDate="
        + valueDate
        + ", category='"
        + category
        + '\''
        + ", isPin="
        + isPin
        + ", isAuthChain="
        + isAuthChain
        + ", isScheduled="
        + isScheduled
        + ", numberOfAttachments="
        + numberOfAttachments
        + ", scheduledTranId="
        + scheduledTranId
        + ", swiftTranRef='"
        + swiftTranRef
        + '\''
        + ", noticeId="
        + noticeId
        + ", journalUserName='"
        + journalUserName
        + '\''
        + ", approvedUserName='"
        + approvedUserName
        + '\''
        + ", comments='"
        + comments
        + '\''
        + ", transactionReference="
        + transactionReference
        + ", traceId='"
        + traceId
        + '\''
        + ", memoDetails="
        + memoDetails
        + '}';
  }
}
