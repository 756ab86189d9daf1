/*
 * Holds a request to open an account: account settings, optional card delivery details, business
 * roles, and physical and registered addresses, on top of the customer and user data inherited
 * from GenericCustomerAndUserRequest. Lombok generates the getters and setters, and the
 * constructors fill only this class's fields. valid() applies this class's rules first and then
 * returns the parent's check, so a request passes only if both accept it. toString masks the PIN
 * and reduces the picture to its length before appending the parent's text.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessAuthoriser;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.dto.GenericCustomerAndUserRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

/**
 * With callSuper=true, equals and hashCode also call the parent's versions, so two requests that
 * differ only in inherited customer or user fields are not equal.
 */
@Getter @Setter @EqualsAndHashCode(callSuper=true)
public class AddAccountRequest extends GenericCustomerAndUserRequest {

    private CustomerType customerType;
    private AccountType accountType;
    /**
     * Nothing in this class checks transferAmount, so it may be null when valid() returns true.
     */
    private BigDecimal transferAmount;

    private String name;
    private BigDecimal goalAmount;
    private boolean autoPay;
    private boolean showErrorOrCancelledTransactions;
    private byte[] accountPicture;

    /**
     * As a primitive it defaults to 0, which valid() treats as missing when a CHECK account asks
     * for card delivery.
     */
    private long transferFromAccountId;
    /**
     * Stored as an int, so valid() can only require it to be positive; 0 and negative values fail
     * when a card is delivered.
     */
    private int cardPin;
    /**
     * For CHECK accounts this must exactly match the text of a CardDeliveryType, and it is
     * compared to NONE's text with case-sensitive equals.
     */
    private String cardDeliveryOption;
    private String delComplex;
    private String delStreet;
    private String delSuburb;
    private String delProvince;
    private String delCode;
    private String delContactPhone;
    /**
     * Primitive coordinates default to 0.0 and are never checked, so 0.0 cannot be told apart from
     * an unset value.
     */
    private double deliveryLatitude;
    private double deliveryLongitude;

    /**
     * These lists may be null or empty; valid() does not inspect them.
     */
    private List<OwnerRole> ownerRoles;
    private List<SupportStaff> supportStaffList;
    private List<AddBusinessAuthoriser> addBusinessAuthorisers;

    private String physicalComplex;
    private String physicalStreet;
    private String physicalSuburb;
    private String physicalProvince;
    private String physicalCode;
    private String physicalPropertyOwnership;
    private double physicalLatitude;
    private double physicalLongitude;
    private String registeredComplex;
    private String registeredStreet;
    private String registeredSuburb;
    private String registeredProvince;
    private String registeredCode;
    private String registeredPropertyOwnership;
    private double registeredLatitude;
    private double registeredLongitude;

    /**
     * Required only for a CHECK account whose delivery option is not NONE.
     */
    private Card card;

    /** No-Args constructor */
    public AddAccountRequest(){}

    /** All args constructor */
    public AddAccountRequest(CustomerType customerType, AccountType accountType, BigDecimal transferAmount, String name,
                             BigDecimal goalAmount, boolean autoPay, boolean showErrorOrCancelledTransactions,
                             byte[] accountPicture, long transferFromAccountId, int cardPin, String cardDeliveryOption,
                             String delComplex, String delStreet, String delSuburb, String delProvince, String delCode,
                             String delContactPhone, double deliveryLatitude, double deliveryLongitude,
                             List<OwnerRole> ownerRoles, List<SupportStaff> supportStaffList,
                             List<AddBusinessAuthoriser> addBusinessAuthorisers, String physicalComplex, String physicalStreet,
                             String physicalSuburb, String physicalProvince, String physicalCode,
                             String physicalPropertyOwnership, double physicalLatitude, double physicalLongitude,
                             String registeredComplex, String registeredStreet, String registeredSuburb,
                             String registeredProvince, String registeredCode, String registeredPropertyOwnership,
                             double registeredLatitude, double registeredLongitude, Card card) {
        // The implicit super() call leaves inherited fields as the parent's no-args constructor
        // sets them. The lists and the picture array are stored as the same references the caller
        // passed in.
        this.customerType = customerType;
        this.accountType = accountType;
        this.transferAmount = transferAmount;
        this.name = name;
        this.goalAmount = goalAmount;
        this.autoPay = autoPay;
        this.showErrorOrCancelledTransactions = showErrorOrCancelledTransactions;
        this.accountPicture = accountPicture;
        this.transferFromAccountId = transferFromAccountId;
        this.cardPin = cardPin;
        this.cardDeliveryOption = cardDeliveryOption;
        this.delComplex = delComplex;
        this.delStreet = delStreet;
        this.delSuburb = delSuburb;
        this.delProvince = delProvince;
        this.delCode = delCode;
        this.delContactPhone = delContactPhone;
        this.deliveryLatitude = deliveryLatitude;
        this.deliveryLongitude = deliveryLongitude;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.addBusinessAuthorisers = addBusinessAuthorisers;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalSuburb = physicalSuburb;
        this.physicalProvince = physicalProvince;
        this.physicalCode = physicalCode;
        this.physicalPropertyOwnership = physicalPropertyOwnership;
        this.physicalLatitude = physicalLatitude;
        this.physicalLongitude = physicalLongitude;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredSuburb = registeredSuburb;
        this.registeredProvince = registeredProvince;
        this.registeredCode = registeredCode;
        this.registeredPropertyOwnership = registeredPropertyOwnership;
        this.registeredLatitude = registeredLatitude;
        this.registeredLongitude = registeredLongitude;
        this.card = card;
    }

    @Override
    public boolean valid() {
        // Rejecting a null type first ensures the CHECK comparison below always has a type to
        // test.
        if(this.accountType == null) return false;
        if(this.accountType == AccountType.CHECK) {
            // A blank or unknown option rejects a CHECK account even when no card is wanted, so
            // callers must send NONE's text explicitly.
            if(StringUtils.isBlank(this.cardDeliveryOption) || !CardDeliveryType.isMember(this.cardDeliveryOption)) return false;
            // Only a real delivery option needs a funding account, PIN, address and card. For
            // example, a CHECK request with the NONE option, cardPin 0 and a null card skips these
            // checks and passes this block.
            if(!CardDeliveryType.NONE.getText().equals(this.cardDeliveryOption)) {
                if(this.transferFromAccountId <= 0L) return false;
                if(this.cardPin <= 0) return false;
                // Complex, province and contact phone stay optional. Only street, suburb and code
                // must be non-blank, and a card must be present.
                if(StringUtils.isBlank(this.delStreet) || StringUtils.isBlank(this.delSuburb) ||
                        StringUtils.isBlank(this.delCode) || this.card == null) return false;
            }
        }
        // A name is required for every account type, and it is checked only after the CHECK rules
        // have passed.
        if(StringUtils.isBlank(this.name)) return false;
        // The parent's result is final, so inherited rules can still reject a request that passed
        // every check above.
        return super.valid();
    }

    /** The account picture is shown by its length only, and the card PIN is masked. */
    @Override
    public String toString() {
        // ArrayUtils.getLength returns 0 for a null array, so a null picture and an empty picture
        // both print as 0. The parent's text follows the closing brace.
        return "AddAccountRequest{customerType=" + customerType + ", accountType=" + accountType + ", transferAmount="
                + transferAmount + ", name='" + name + "', goalAmount=" + goalAmount + ", autoPay=" + autoPay
                + ", showErrorOrCancelledTransactions=" + showErrorOrCancelledTransactions + ", accountPicture="
                + ArrayUtils.getLength(accountPicture) + ", transferFromAccountId=" + transferFromAccountId
                + ", cardPin=****, cardDeliveryOption='" + cardDeliveryOption + "', delComplex='"
                + delComplex + "', delStreet='" + delStreet + "', delSuburb='" + delSuburb + "', delProvince='"
                + delProvince + "', delCode='" + delCode + "', delContactPhone='" + delContactPhone
                + "', deliveryLatitude=" + deliveryLatitude + ", deliveryLongitude=" + deliveryLongitude
                + ", ownerRoles=" + ownerRoles + ", supportStaffList=" + supportStaffList + ", addBusinessAuthorisers="
                + addBusinessAuthorisers + ", physicalComplex='" + physicalComplex + "', physicalStreet='"
                + physicalStreet + "', physicalSuburb='" + physicalSuburb + "', physicalProvince='" + physicalProvince
                + "', physicalCode='" + physicalCode + "', physicalPropertyOwnership='" + physicalPropertyOwnership
                + "', physicalLatitude=" + physicalLatitude + ", physicalLongitude=" + physicalLongitude
                + ", registeredComplex='" + registeredComplex + "', registeredStreet='" + registeredStreet
                + "', registeredSuburb='" + registeredSuburb + "', registeredProvince='" + registeredProvince
                + "', registeredCode='" + registeredCode + "', registeredPropertyOwnership='"
                + registeredPropertyOwnership + "', registeredLatitude=" + registeredLatitude + ", registeredLongitude="
                + registeredLongitude + ", card=" + card + "} " + super.toString();
    }

}
