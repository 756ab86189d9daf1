/*
 * Carries one account row holding balances, boolean flags, menu data and display settings. The
 * Object[] constructor hands the row to JPAResult, which assigns entries to the 55 fields in
 * declaration order, and then reads entry 54 again to pick a BusinessType by ordinal. The other
 * two constructors leave fields at their Java defaults, apart from accountid in the Long one.
 * Three derived getters turn accounttype and customertype into enums and dropContainers into text,
 * and toString prints a hand-built summary. Jackson annotations choose custom serializers for two
 * amounts and two dates.
 */
package za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AlternateView;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalSerializer;
import za.co.torbeto.phoenix.common.global.util.CustomDateSerializer;

/**
 * Inherits JPAResult's positional row mapping and declares every mapped field itself, since
 * JPAResult declares none.
 */
public class ProfileAccount
    extends JPAResult
{

    /**
     * Looks up the CustomerType for the current customertype text on every call. After the row
     * constructor, a null column has already become empty text here.
     */
    public CustomerType getCustomerTypeType()
    {
        return CustomerType.fromString(this.customertype);
    }

    /**
     * Returns empty text when dropContainers is null, otherwise the list in Arrays.toString form.
     * For example, ids 4 and 7 give [4, 7] and an empty list gives [].
     */
    public String getDropContainerAsString()
    {
        if (this.dropContainers == null) {
            return "";
        }
        return Arrays.toString(this.dropContainers.toArray());
    }

    // declaration order matters: JPAResult maps result columns to fields by position
    protected int accounttype;//its int
    /**
     * Object fields such as this one, card, cardDeliveryAddress, image and the lists are filled
     * from the row only when the entry is already an instance of the field type. A null entry
     * leaves them null.
     */
    protected AlternateView alternateView;
    /**
     * Boolean fields get a value only from a Boolean entry. JPAResult skips numeric entries such
     * as 0 or 1, and a null entry leaves false.
     */
    protected boolean atmOn;
    /**
     * Jackson writes authAmount and nextLevel through CustomBigDecimalSerializer, while
     * availablebalance, balance, displayBalance and savingsgoalamount use Jackson's default form.
     */
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    protected BigDecimal authAmount;
    protected boolean authChain;
    protected boolean authoriser;
    /**
     * A null entry turns each BigDecimal field into zero rather than null.
     */
    protected BigDecimal availablebalance;
    protected BigDecimal balance;
    protected Card card;
    protected Address cardDeliveryAddress;
    protected boolean cardSwitch;
    /**
     * An entry that is a Date, or a subclass of it, is assigned directly, and a null entry leaves
     * null. Like taskCreated, this field is written by CustomDateSerializer.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    protected Date createdDate;
    /**
     * String fields take a String entry, or an Integer as its decimal text, and hold empty text
     * after a null entry. A BigDecimal entry is skipped and leaves them null.
     */
    protected String customerFullName;
    protected String customerName;
    /**
     * Long fields, customerid here and accountid at position 53, accept BigDecimal, BigInteger,
     * Long or numeric text and become 0 on a null entry. An Integer entry is skipped and leaves
     * them null.
     */
    protected Long customerid;
    /**
     * Position 15. An Integer entry 3 is stored as the text 3, which getCustomerTypeType then
     * looks up.
     */
    protected String customertype;
    protected BigDecimal displayBalance;
    protected boolean downloadAndDashboard;
    /**
     * A null entry leaves this list null, which getDropContainerAsString turns into empty text.
     */
    protected List<Long> dropContainers;
    protected boolean friend;
    protected Long friendRecipientId;
    protected Long friendUserId;
    protected boolean hasCard;
    protected boolean hasFriends;
    protected String icon;
    protected Image image;
    protected String kycStatus;
    protected boolean levelA;
    protected boolean mandatedOfficial;
    protected boolean mayReceiveNotifications;
    protected String mnuColour;
    protected List<MenuOption> mnuOptions;
    protected String name;
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    protected BigDecimal nextLevel;
    /**
     * noticeCount, sequenceNumber, taskCount and taskCountUser are primitive ints, so, like
     * accounttype, they read 0 on a null entry and are left at 0 by a text entry.
     */
    protected int noticeCount;
    protected boolean owner;
    protected String parameters;
    protected boolean primaryAccount;
    protected boolean rateUs;
    protected boolean relationshipBanker;
    protected BigDecimal savingsgoalamount;
    /**
     * Position 41. The row constructor prints its mapped value.
     */
    protected int sequenceNumber;
    protected boolean showFabs;
    protected String statusIcon;
    protected String statusText;
    protected int taskCount;
    protected int taskCountUser;
    @JsonSerialize(using = CustomDateSerializer.class)
    protected Date taskCreated;
    protected List<MiniTransaction> transactions;
    protected boolean viewBuyMenuItem;
    protected boolean viewInCanvas;
    protected boolean viewPayMenuItem;
    protected boolean xeroStatus;
    /**
     * Position 53, the last field filled by JPAResult alone. The Long constructor sets only this
     * field.
     */
    protected Long accountid;
    /**
     * Position 54. JPAResult first handles it like any other field: a text entry fails in
     * Field.set and is reported, and a numeric entry is skipped. The row constructor then sets it
     * by ordinal.
     */
    protected BusinessType businessType;

    /**
     * Every field keeps its Java default, so flags read false, counters 0 and objects null;
     * JPAResult's null-entry defaults do not apply here.
     */
    public ProfileAccount()
    {
    }

    public ProfileAccount(Object[] values)
    {
        // super(values) maps every entry it can and only prints mismatches. The line below is
        // where a bad or missing entry 54 makes construction throw.
        super(values);
        // values must have at least 55 entries. Entry 54 is read through its text as an ordinal.
        // "2" selects the third constant, while "2.0" or non-numeric text throws
        // NumberFormatException. A null entry throws NullPointerException, and an out-of-range
        // ordinal throws ArrayIndexOutOfBoundsException.
        this.businessType = BusinessType.values()[Integer.valueOf(values[54].toString()).intValue()];
        // Writes the mapped sequenceNumber to standard output for each row built.
        System.out.println("after constructor sequencenumber=" + this.sequenceNumber);
    }

    /**
     * Builds an instance carrying only an id. Every other field stays at its Java default, and
     * businessType is null.
     */
    public ProfileAccount(Long accountid)
    {
        this.accountid = accountid;
    }

    /**
     * Converts the stored int through AccountType.getAccountTypeFromInt on each call. A null
     * column has set accounttype to 0 before any lookup.
     */
    public AccountType getAccountTypeType()
    {
        return AccountType.getAccountTypeFromInt( this.accounttype );
    }

    public Long getAccountid()
    {
        return this.accountid;
    }

    public void setAccountid(Long accountid)
    {
        this.accountid = accountid;
    }

    public int getAccounttype()
    {
        return this.accounttype;
    }

    public void setAccounttype(int i)
    {
        this.accounttype = i;
    }

    public BigDecimal getAvailablebalance()
    {
        return this.availablebalance;
    }

    public void setAvailablebalance(BigDecimal availablebalance)
    {
        this.availablebalance = availablebalance;
    }

    public BigDecimal getBalance()
    {
        return this.balance;
    }

    public void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public BigDecimal getSavingsgoalamount()
    {
        return this.savingsgoalamount;
    }

    public void setSavingsgoalamount(BigDecimal bigdecimal)
    {
        this.savingsgoalamount = bigdecimal;
    }

    public Long getCustomerid()
    {
        return this.customerid;
    }

    public void setCustomerid(Long customerid)
    {
        this.customerid = customerid;
    }

    public String getCustomertype()
    {
        return this.customertype;
    }

    public void setCustomertype(String customertype)
    {
        this.customertype = customertype;
    }

    public boolean isPrimaryAccount()
    {
        return this.primaryAccount;
    }

    public void setPrimaryAccount(boolean primaryAccount)
    {
        this.primaryAccount = primaryAccount;
    }

    public String getIcon()
    {
        return this.icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getStatusIcon()
    {
        return this.statusIcon;
    }

    public void setStatusIcon(String statusIcon)
    {
        this.statusIcon = statusIcon;
    }

    public String getStatusText()
    {
        return this.statusText;
    }

    public void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public Image getImage()
    {
        return this.image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    public int getTaskCount()
    {
        return this.taskCount;
    }

    public void setTaskCount(int taskCount)
    {
        this.taskCount = taskCount;
    }

    public List<MiniTransaction> getTransactions()
    {
        return this.transactions;
    }

    public void setTransactions(List<MiniTransaction> transactions)
    {
        this.transactions = transactions;
    }

    public String getKycStatus()
    {
        return this.kycStatus;
    }

    public void setKycStatus(String kycStatus)
    {
        this.kycStatus = kycStatus;
    }

    public String getMnuColour()
    {
        return this.mnuColour;
    }

    public void setMnuColour(String mnuColour)
    {
        this.mnuColour = mnuColour;
    }

    public boolean isFriend()
    {
        return this.friend;
    }

    public void setFriend(boolean friend)
    {
        this.friend = friend;
    }

    public boolean isRateUs()
    {
        return this.rateUs;
    }

    public void setRateUs(boolean rateUs)
    {
        this.rateUs = rateUs;
    }

    public List<MenuOption> getMnuOptions()
    {
        return this.mnuOptions;
    }

    public void setMnuOptions(List<MenuOption> mnuOptions)
    {
        this.mnuOptions = mnuOptions;
    }

    public boolean isMandatedOfficial()
    {
        return this.mandatedOfficial;
    }

    public void setMandatedOfficial(boolean mandatedOfficial)
    {
        this.mandatedOfficial = mandatedOfficial;
    }

    public boolean isDownloadAndDashboard()
    {
        return this.downloadAndDashboard;
    }

    public void setDownloadAndDashboard(boolean downloadAndDashboard)
    {
        this.downloadAndDashboard = downloadAndDashboard;
    }

    public boolean isOwner()
    {
        return this.owner;
    }

    public void setOwner(boolean owner)
    {
        this.owner = owner;
    }

    public boolean isAuthoriser()
    {
        return this.authoriser;
    }

    public void setAuthoriser(boolean authoriser)
    {
        this.authoriser = authoriser;
    }

    public boolean isRelationshipBanker()
    {
        return this.relationshipBanker;
    }

    public void setRelationshipBanker(boolean relationshipBanker)
    {
        this.relationshipBanker = relationshipBanker;
    }

    public int getTaskCountUser()
    {
        return this.taskCountUser;
    }

    public void setTaskCountUser(int taskCountUser)
    {
        this.taskCountUser = taskCountUser;
    }

    public Date getTaskCreated()
    {
        return this.taskCreated;
    }

    public void setTaskCreated(Date taskCreated)
    {
        this.taskCreated = taskCreated;
    }

    public int getSequenceNumber()
    {
        return this.sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    public String getParameters()
    {
        return this.parameters;
    }

    public void setParameters(String parameters)
    {
        this.parameters = parameters;
    }

    public boolean isViewInCanvas()
    {
        return this.viewInCanvas;
    }

    public void setViewInCanvas(boolean viewInCanvas)
    {
        this.viewInCanvas = viewInCanvas;
    }

    public String getCustomerName()
    {
        return this.customerName;
    }

    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }

    public boolean isShowFabs()
    {
        return this.showFabs;
    }

    public void setShowFabs(boolean showFabs)
    {
        this.showFabs = showFabs;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object. The setter
     * below likewise keeps the caller's list.
     */
    public List<Long> getDropContainers()
    {
        return this.dropContainers;
    }

    public void setDropContainers(List<Long> dropContainers)
    {
        this.dropContainers = dropContainers;
    }

    public boolean isAuthChain()
    {
        return this.authChain;
    }

    public void setAuthChain(boolean authChain)
    {
        this.authChain = authChain;
    }

    public boolean isLevelA()
    {
        return this.levelA;
    }

    public void setLevelA(boolean levelA)
    {
        this.levelA = levelA;
    }

    public BigDecimal getAuthAmount()
    {
        return this.authAmount;
    }

    public void setAuthAmount(BigDecimal authAmount)
    {
        this.authAmount = authAmount;
    }

    public BigDecimal getNextLevel()
    {
        return this.nextLevel;
    }

    public void setNextLevel(BigDecimal nextLevel)
    {
        this.nextLevel = nextLevel;
    }

    public boolean isCardSwitch()
    {
        return this.cardSwitch;
    }

    public void setCardSwitch(boolean cardSwitch)
    {
        this.cardSwitch = cardSwitch;
    }

    public boolean isHasCard()
    {
        return this.hasCard;
    }

    public void setHasCard(boolean hasCard)
    {
        this.hasCard = hasCard;
    }

    public AlternateView getAlternateView()
    {
        return this.alternateView;
    }

    public void setAlternateView(AlternateView alternateView)
    {
        this.alternateView = alternateView;
    }

    public int getNoticeCount()
    {
        return this.noticeCount;
    }

    public void setNoticeCount(int noticeCount)
    {
        this.noticeCount = noticeCount;
    }

    public BigDecimal getDisplayBalance()
    {
        return this.displayBalance;
    }

    public void setDisplayBalance(BigDecimal displayBalance)
    {
        this.displayBalance = displayBalance;
    }

    public boolean isHasFriends()
    {
        return this.hasFriends;
    }

    public void setHasFriends(boolean hasFriends)
    {
        this.hasFriends = hasFriends;
    }

    public boolean isAtmOn()
    {
        return this.atmOn;
    }

    public void setAtmOn(boolean atmOn)
    {
        this.atmOn = atmOn;
    }

    public Long getFriendUserId()
    {
        return this.friendUserId;
    }

    public void setFriendUserId(Long friendUserId)
    {
        this.friendUserId = friendUserId;
    }

    public Date getCreatedDate()
    {
        return this.createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getCustomerFullName()
    {
        return this.customerFullName;
    }

    public void setCustomerFullName(String customerFullName)
    {
        this.customerFullName = customerFullName;
    }

    /**
     * Never null after the row constructor, which assigns an enum constant or throws. It can be
     * null after the other constructors or a setter call.
     */
    public BusinessType getBusinessType()
    {
        return this.businessType;
    }

    public void setBusinessType(BusinessType businessType)
    {
        this.businessType = businessType;
    }

    public boolean isViewBuyMenuItem()
    {
        return this.viewBuyMenuItem;
    }

    public void setViewBuyMenuItem(boolean viewBuyMenuItem)
    {
        this.viewBuyMenuItem = viewBuyMenuItem;
    }

    public boolean isViewPayMenuItem()
    {
        return this.viewPayMenuItem;
    }

    public void setViewPayMenuItem(boolean viewPayMenuItem)
    {
        this.viewPayMenuItem = viewPayMenuItem;
    }

    public boolean isMayReceiveNotifications()
    {
        return this.mayReceiveNotifications;
    }

    public void setMayReceiveNotifications(boolean mayReceiveNotifications)
    {
        this.mayReceiveNotifications = mayReceiveNotifications;
    }

    public Long getFriendRecipientId()
    {
        return this.friendRecipientId;
    }

    public void setFriendRecipientId(Long friendRecipientId)
    {
        this.friendRecipientId = friendRecipientId;
    }

    public Card getCard()
    {
        return this.card;
    }

    public void setCard(Card card)
    {
        this.card = card;
    }

    public Address getCardDeliveryAddress()
    {
        return this.cardDeliveryAddress;
    }

    public void setCardDeliveryAddress(Address cardDeliveryAddress)
    {
        this.cardDeliveryAddress = cardDeliveryAddress;
    }

    public boolean isXeroStatus()
    {
        return this.xeroStatus;
    }

    public void setXeroStatus(boolean xeroStatus)
    {
        this.xeroStatus = xeroStatus;
    }

    @Override
    public String toString()
    {
        // Fields are appended by hand in an order unrelated to the declaration order that drives
        // row mapping, so a new field appears here only if it is added explicitly.
        final StringBuilder sb = new StringBuilder("ProfileAccount{");
        sb.append("accountid=").append(this.accountid);
        sb.append(", accounttype=").append(this.accounttype);
        sb.append(", availablebalance=").append(this.availablebalance);
        sb.append(", balance=").append(this.balance);
        sb.append(", name='").append(this.name).append('\'');
        sb.append(", savingsgoalamount=").append(this.savingsgoalamount);
        sb.append(", customerid=").append(this.customerid);
        sb.append(", customertype='").append(this.customertype).append('\'');
        sb.append(", primaryAccount=").append(this.primaryAccount);
        sb.append(", kycStatus='").append(this.kycStatus).append('\'');
        sb.append(", friend=").append(this.friend);
        sb.append(", rateUs=").append(this.rateUs);
        sb.append(", mandatedOfficial=").append(this.mandatedOfficial);
        sb.append(", downloadAndDashboard=").append(this.downloadAndDashboard);
        sb.append(", owner=").append(this.owner);
        sb.append(", authoriser=").append(this.authoriser);
        sb.append(", taskCount=").append(this.taskCount);
        sb.append(", taskCountUser=").append(this.taskCountUser);
        sb.append(", taskCreated=").append(this.taskCreated);
        sb.append(", sequenceNumber=").append(this.sequenceNumber);
        sb.append(", parameters='").append(this.parameters).append('\'');
        sb.append(", viewInCanvas=").append(this.viewInCanvas);
        sb.append(", customerName='").append(this.customerName).append('\'');
        sb.append(", authChain=").append(this.authChain);
        sb.append(", levelA=").append(this.levelA);
        sb.append(", authAmount=").append(this.authAmount);
        sb.append(", nextLevel=").append(this.nextLevel);
        sb.append(", noticeCount=").append(this.noticeCount);
        sb.append(", hasFriends=").append(this.hasFriends);
        sb.append(", atmOn=").append(this.atmOn);
        sb.append(", hasCard=").append(this.hasCard);
        sb.append(", transactions=").append(this.transactions);
        sb.append(", icon='").append(this.icon).append('\'');
        sb.append(", mnuColour='").append(this.mnuColour).append('\'');
        sb.append(", statusIcon='").append(this.statusIcon).append('\'');
        sb.append(", statusText='").append(this.statusText).append('\'');
        sb.append(", mnuOptions=").append(this.mnuOptions);
        // Prints the byte count and image id instead of the bytes, and omits the image entirely
        // when it or its bytes are null.
        if (this.image != null && this.image.getImageBytes() != null) {
            sb.append(", image.length=").append(this.image.getImageBytes().length).append(", image.id=" + this.image.getImageId());
        }
        sb.append(", showFabs=").append(this.showFabs);
        sb.append(", dropContainers=").append(this.dropContainers);
        sb.append(", cardSwitch=").append(this.cardSwitch);
        sb.append(", alternateView=").append(this.alternateView);
        sb.append(", displayBalance=").append(this.displayBalance);
        sb.append(", friendUserId=").append(this.friendUserId);
        sb.append(", friendRecipientId=").append(this.friendRecipientId);
        sb.append(", createdDate=").append(this.createdDate);
        sb.append(", customerFullName=").append(this.customerFullName);
        sb.append(", businessType=").append(this.businessType);
        sb.append(", viewBuyMenuItem=").append(this.viewBuyMenuItem);
        sb.append(", viewPayMenuItem=").append(this.viewPayMenuItem);
        sb.append(", hasCard=").append(this.hasCard);
        // The card is printed only when hasCard is true and a card is present.
        if (this.hasCard && this.card != null) {
            sb.append(", card=").append(this.card.toString());
        }
        // cardDeliveryAddress is printed in either case, as its own toString or as null.
        if (this.cardDeliveryAddress != null) {
            sb.append(", cardDeliveryAddress=").append(this.cardDeliveryAddress.toString());
        } else {
            sb.append(", cardDeliveryAddress=null");
        }
        sb.append(", xeroStatus=").append(this.xeroStatus);
        sb.append('}');
        return sb.toString();
    }

}//end ProfileAccount
