/*
 * Carries the data submitted to add a business account on top of the account and device data held
 * by GenericAccountRequest. That data covers business identity, tax and contact details, several
 * address blocks, coordinates, card and limit settings, owners, support staff, authorisers and a
 * logo. Callers fill it either through one of the long constructors or through the no-argument
 * constructor and the setters. Fields that no constructor assigns, such as wealthSource, the
 * coordinates and the address categories, reach the object only through their setters. valid()
 * runs an ordered series of field checks, logs the first failure through printMessage and returns
 * false, and only when every local check passes does it defer to the parent's valid(). toString
 * dumps the fields declared here, with the card PIN masked and the logo reduced to a byte count.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.SupportStaff;
import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;
import za.co.torbeto.phoenix.common.global.business.enums.SICCodes;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;

/**
 * Extends GenericAccountRequest, so the account, institution and device arguments of the
 * constructors go to the parent, and valid() here overrides the parent's check but still calls it
 * as the last step.
 */
public class AddBusinessRequest extends GenericAccountRequest {

	/**
	 * Reason text handed to printMessage when a required field is blank, so the log reads like
	 * "addBusinessRequest field industry invalid reason empty". It is public, so code outside this
	 * class can refer to the same text.
	 */
	public static final String EMPTY = "empty";

    /**
     * Stream identifier Java serialization compares when an instance of this class is read back.
     * Changing it makes objects written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 5953799886243397360L;

	/**
	 * One java.util.logging logger shared by all instances. valid() and printMessage write to it
	 * at INFO level.
	 */
	private static final Logger LOGGER = Logger.getLogger(AddBusinessRequest.class.getName());
	/**
	 * No constructor assigns any field from here down to wealthSource. The booleans start false,
	 * the coordinates 0.0 and the object fields null until their setters run.
	 */
	private boolean autoPay;
    /**
     * Because the coordinates are primitive doubles, an unset coordinate reads as 0.0 rather than
     * null. valid() checks none of them.
     */
    private double deliveryLatitude;
    private double deliveryLongitude;
    /**
     * Category of the physical address. It is printed by toString but not read by valid().
     */
    private AddressCategory physicalAddressTypeOf;
    private double physicalLatitude;
    private double physicalLongitude;
    private AddressCategory registeredAddressTypeOf;
    private double registeredLatitude;
    private double registeredLongitude;
    private boolean showErrorOrCancelledTransactions;
    /**
     * Source of wealth, reachable from code only through setWealthSource. Unlike incomeSource,
     * valid() does not check it.
     */
    private String wealthSource;
    /**
     * Drives the first checks of valid(): null or NOT_USED fails at once. For any other value,
     * BusinessType decides whether the registered address and the company registration number are
     * required.
     */
    private BusinessType businessType;
    private String registeredName;
    /**
     * Kept apart from customerId further down; each is filled from its own constructor argument or
     * setter, and valid() checks neither.
     */
    private Long heldByCustomerId;
    private String tradingAs;
    private String companyRegistrationNumber;
    /**
     * Must be non-blank and accepted by SICCodes.isMember for valid() to pass. A blank value fails
     * with reason "empty" before the membership test runs.
     */
    private String industry;
    /**
     * Read by valid() as a comma-separated list. See the check there for how a value made only of
     * commas is rejected.
     */
    private String incomeSource;
    /**
     * Amounts are BigDecimal, so decimal values keep their exact digits and scale. valid() checks
     * none of contractValue, posLimit or transferAmount, so null amounts pass here.
     */
    private BigDecimal contractValue;
    private String taxNumber;
    private String vatNumber;
    private String email;
    /**
     * Jackson reads phoneNumber through CustomRemoveSpacesDeSerializer instead of its default
     * String handling. Constructors and setPhoneNumber bypass that deserializer, so values passed
     * in code are stored exactly as given.
     */
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String phoneNumber;
    /**
     * Same deserializer as phoneNumber, and likewise skipped when the value is set through a
     * constructor or the setter.
     */
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String phoneCountryCode;
    private boolean openSavingsAccount;
    /**
     * Primitive int, so 0 stands for "no PIN": valid() rejects 0 for courier delivery, and
     * toString prints 0 but masks any other value. An int keeps no leading zeros, so the digits 0,
     * 1, 2, 3 end up held as 123.
     */
    private int cardPin;
    private BigDecimal posLimit;
    private BigDecimal transferAmount;
    /**
     * Both property-ownership fields are assigned only by the fullest constructor and by their
     * setters; every other constructor leaves them null.
     */
    private String registeredPropertyOwnership;
    /**
     * Registered address parts. When BusinessType.hasRegisteredAddress returns true for the
     * business type, valid() requires area code, province, street and suburb, but never the
     * complex.
     */
    private String registeredComplex;
    private String registeredStreet;
    private String registeredProvince;
    private String registeredSuburb;
    private String registeredAreaCode;
    /**
     * Physical address parts are carried and printed but not checked by valid().
     */
    private String physicalPropertyOwnership;
    private String physicalComplex;
    private String physicalStreet;
    private String physicalProvince;
    private String physicalSuburb;
    private String physicalAreaCode;
    /**
     * The postal address has no complex or street field, only box, province, suburb and area code,
     * and valid() checks none of them.
     */
    private String postBox;
    private String postalProvince;
    private String postalSuburb;
    private String postalAreaCode;
    /**
     * Delivery address. valid() requires code, province, street and suburb only when the card
     * delivery option equals the COURIER text. It never requires deliveryComplex or the delivery
     * contact fields.
     */
    private String deliveryComplex;
    private String deliveryStreet;
    private String deliveryProvince;
    private String deliverySuburb;
    private String deliveryCode;
    private String deliveryContactCountry;
    private String deliveryContactPhone;
    /**
     * Held as plain text rather than as a CardDeliveryType. valid() compares it for equality with
     * CardDeliveryType.COURIER's text, so any value that does not equal that text is treated as
     * non-courier and skips the delivery checks.
     */
    private String cardDeliveryOption;
    /**
     * Court address parts, carried and printed but not checked by valid().
     */
    private String courtComplex;
    private String courtStreet;
    private String courtProvince;
    private String courtSuburb;
    private String courtCode;
    /**
     * The lists and the logo array are stored by reference in the constructors and setters alike.
     * Changes the caller makes to them afterwards show through this object, and the getters hand
     * back the same instances.
     */
    private List<OwnerRole> ownerRoles;
    private List<SupportStaff> supportStaffList;
    /**
     * Raw logo bytes. Nothing in this class limits their size, and valid() does not look at them.
     */
    private byte[] logo;
    private Long customerId;
    /**
     * The authorisers list and financialYearEndMonth are set only by the fullest constructor and
     * by their setters, so they stay null after any other constructor.
     */
    private List<AddBusinessAuthoriser> addBusinessAuthorisers;
    /**
     * Boxed Integer, so null means "not given". No range check on the month happens in this class.
     */
    private Integer financialYearEndMonth;

    /**
     * Full constructor that hands device info, account id and institution id to the parent. It
     * leaves the property-ownership fields, the authorisers and the financial year end month null.
     * Like every full constructor it takes dozens of positional arguments, many of them String, so
     * two swapped arguments of the same type still compile.
     */
    public AddBusinessRequest(final DeviceInfo deviceInfo, final Long accountId, final Long institutionId,
                              final BusinessType businessType, final String registeredName,
                              final Long heldByCustomerId, final String tradingAs,
                              final String companyRegistrationNumber, final String industry,
                              final String incomeSource, final BigDecimal contractValue, final String taxNumber,
                              final String vatNumber, final String email, final String phoneNumber,
                              final String phoneCountryCode, final boolean openSavingsAccount, final int cardPin,
                              final BigDecimal posLimit, final BigDecimal transferAmount, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode,
                              final String physicalComplex, final String physicalStreet, final String physicalProvince,
                              final String physicalSuburb, final String physicalAreaCode, final String postBox,
                              final String postalProvince, final String postalSuburb, final String postalAreaCode,
                              final String deliveryComplex, final String deliveryStreet, final String deliveryProvince,
                              final String deliverySuburb, final String deliveryCode, final String deliveryContactCountry,
                              final String deliveryContactPhone, final String cardDeliveryOption, final String courtComplex,
                              final String courtStreet, final String courtProvince, final String courtSuburb,
                              final String courtCode, final List<OwnerRole> ownerRoles,
                              final List<SupportStaff> supportStaffList, final byte[] logo, final Long customerId) {

        // The three-argument parent constructor called here is the same one the DeviceInfo, Long,
        // Long constructor further down reaches, because Java picks it by argument types.
        super(deviceInfo, accountId, institutionId);
        // Each argument is copied straight into its field with no checks or defaults. Nulls are
        // stored as given and are left for valid() to catch.
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        // The PIN is stored as passed; a zero PIN is only rejected later, by valid(), and only for
        // courier delivery.
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
    }

    /**
     * Same field set as the constructor above, but only device info and account id go to the
     * parent, and no institution id is passed.
     */
    public AddBusinessRequest(final DeviceInfo deviceInfo, final Long accountId, final BusinessType businessType,
                              final String registeredName, final Long heldByCustomerId, final String tradingAs,
                              final String companyRegistrationNumber, final String industry,
                              final String incomeSource, final BigDecimal contractValue, final String taxNumber,
                              final String vatNumber, final String email, final String phoneNumber,
                              final String phoneCountryCode, final boolean openSavingsAccount, final int cardPin,
                              final BigDecimal posLimit, final BigDecimal transferAmount, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode, final String physicalComplex,
                              final String physicalStreet, final String physicalProvince, final String physicalSuburb,
                              final String physicalAreaCode, final String postBox, final String postalProvince,
                              final String postalSuburb, final String postalAreaCode, final String deliveryComplex,
                              final String deliveryStreet, final String deliveryProvince, final String deliverySuburb,
                              final String deliveryCode, final String deliveryContactCountry, final String deliveryContactPhone,
                              final String cardDeliveryOption, final String courtComplex, final String courtStreet,
                              final String courtProvince, final String courtSuburb, final String courtCode,
                              final List<OwnerRole> ownerRoles, final List<SupportStaff> supportStaffList, final byte[] logo,
                              final Long customerId) {

        super(deviceInfo, accountId);
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
    }

    /**
     * Takes no account, institution or device data and has no explicit super call, so Java runs
     * the parent's no-argument constructor first. valid() then sees whatever account id that
     * leaves, and fails if getAccountId() is 0.
     */
    public AddBusinessRequest(final BusinessType businessType, final String registeredName, final Long heldByCustomerId,
                              final String tradingAs, final String companyRegistrationNumber, final String industry,
                              final String incomeSource, final BigDecimal contractValue, final String taxNumber,
                              final String vatNumber, final String email, final String phoneNumber,
                              final String phoneCountryCode, final boolean openSavingsAccount, final int cardPin,
                              final BigDecimal posLimit, final BigDecimal transferAmount, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode,
                              final String physicalComplex, final String physicalStreet, final String physicalProvince,
                              final String physicalSuburb, final String physicalAreaCode, final String postBox,
                              final String postalProvince, final String postalSuburb, final String postalAreaCode,
                              final String deliveryComplex, final String deliveryStreet, final String deliveryProvince,
                              final String deliverySuburb, final String deliveryCode, final String deliveryContactCountry,
                              final String deliveryContactPhone, final String cardDeliveryOption, final String courtComplex,
                              final String courtStreet, final String courtProvince, final String courtSuburb,
                              final String courtCode, final List<OwnerRole> ownerRoles,
                              final List<SupportStaff> supportStaffList, final byte[] logo, final Long customerId) {

        // Nothing is validated here either; a null businessType is stored and then makes valid()
        // fail at its first check.
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
    }

    /**
     * Passes only the account id to the parent and otherwise fills the same fields as the
     * constructors above.
     */
    public AddBusinessRequest(final Long accountId, final BusinessType businessType, final String registeredName,
                              final Long heldByCustomerId, final String tradingAs, final String companyRegistrationNumber,
                              final String industry, final String incomeSource, final BigDecimal contractValue,
                              final String taxNumber, final String vatNumber, final String email,
                              final String phoneNumber, final String phoneCountryCode,
                              final boolean openSavingsAccount, final int cardPin, final BigDecimal posLimit,
                              final BigDecimal transferAmount, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode,
                              final String physicalComplex, final String physicalStreet, final String physicalProvince,
                              final String physicalSuburb, final String physicalAreaCode, final String postBox,
                              final String postalProvince, final String postalSuburb, final String postalAreaCode,
                              final String deliveryComplex, final String deliveryStreet, final String deliveryProvince,
                              final String deliverySuburb, final String deliveryCode, final String deliveryContactCountry,
                              final String deliveryContactPhone, final String cardDeliveryOption, final String courtComplex,
                              final String courtStreet, final String courtProvince, final String courtSuburb,
                              final String courtCode, final List<OwnerRole> ownerRoles,
                              final List<SupportStaff> supportStaffList, final byte[] logo, final Long customerId) {

        super(accountId);
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
    }

    /**
     * Passes account and institution ids to the parent without device info. The constructor below
     * takes the same leading arguments plus the extra fields.
     */
    public AddBusinessRequest(final Long accountId, final Long institutionId, final BusinessType businessType,
                              final String registeredName, final Long heldByCustomerId, final String tradingAs,
                              final String companyRegistrationNumber, final String industry,
                              final String incomeSource, final BigDecimal contractValue, final String taxNumber,
                              final String vatNumber, final String email, final String phoneNumber,
                              final String phoneCountryCode, final boolean openSavingsAccount, final int cardPin,
                              final BigDecimal posLimit, final BigDecimal transferAmount, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode,
                              final String physicalComplex, final String physicalStreet, final String physicalProvince,
                              final String physicalSuburb, final String physicalAreaCode, final String postBox,
                              final String postalProvince, final String postalSuburb, final String postalAreaCode,
                              final String deliveryComplex, final String deliveryStreet, final String deliveryProvince,
                              final String deliverySuburb, final String deliveryCode, final String deliveryContactCountry,
                              final String deliveryContactPhone, final String cardDeliveryOption, final String courtComplex,
                              final String courtStreet, final String courtProvince, final String courtSuburb,
                              final String courtCode, final List<OwnerRole> ownerRoles,
                              final List<SupportStaff> supportStaffList, final byte[] logo, final Long customerId) {

        super(accountId, institutionId);
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
    }

    /**
     * Fullest constructor and the only one that also sets both property-ownership fields, the
     * authorisers and the financial year end month. Each ownership argument sits just before its
     * address block, so the argument order differs from the other full constructors, and callers
     * moving to this one must reorder their arguments.
     */
    public AddBusinessRequest(final Long accountId, final Long institutionId, final BusinessType businessType,
                              final String registeredName, final Long heldByCustomerId, final String tradingAs,
                              final String companyRegistrationNumber, final String industry,
                              final String incomeSource, final BigDecimal contractValue, final String taxNumber,
                              final String vatNumber, final String email, final String phoneNumber,
                              final String phoneCountryCode, final boolean openSavingsAccount, final int cardPin,
                              final BigDecimal posLimit, final BigDecimal transferAmount,
                              final String registeredPropertyOwnership, final String registeredComplex,
                              final String registeredStreet, final String registeredProvince,
                              final String registeredSuburb, final String registeredAreaCode,
                              final String physicalPropertyOwnership, final String physicalComplex,
                              final String physicalStreet, final String physicalProvince, final String physicalSuburb,
                              final String physicalAreaCode, final String postBox, final String postalProvince,
                              final String postalSuburb, final String postalAreaCode, final String deliveryComplex,
                              final String deliveryStreet, final String deliveryProvince, final String deliverySuburb,
                              final String deliveryCode, final String deliveryContactCountry,
                              final String deliveryContactPhone, final String cardDeliveryOption,
                              final String courtComplex, final String courtStreet, final String courtProvince,
                              final String courtSuburb, final String courtCode, final List<OwnerRole> ownerRoles,
                              final List<SupportStaff> supportStaffList, final byte[] logo, final Long customerId,
                              final List<AddBusinessAuthoriser> addBusinessAuthorisers,
                              final Integer financialYearEndMonth) {


        // Calls the same two-Long parent constructor as the constructor above; the extra arguments
        // only affect fields declared in this class.
        super(accountId, institutionId);
        this.businessType = businessType;
        this.registeredName = registeredName;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.industry = industry;
        this.incomeSource = incomeSource;
        this.contractValue = contractValue;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.openSavingsAccount = openSavingsAccount;
        this.cardPin = cardPin;
        this.posLimit = posLimit;
        this.transferAmount = transferAmount;
        // Assignment order does not matter, since no step here reads another field.
        this.registeredPropertyOwnership = registeredPropertyOwnership;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.physicalPropertyOwnership = physicalPropertyOwnership;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryCode = deliveryCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.cardDeliveryOption = cardDeliveryOption;
        this.courtComplex = courtComplex;
        this.courtStreet = courtStreet;
        this.courtProvince = courtProvince;
        this.courtSuburb = courtSuburb;
        this.courtCode = courtCode;
        this.ownerRoles = ownerRoles;
        this.supportStaffList = supportStaffList;
        this.logo = logo;
        this.customerId = customerId;
        this.addBusinessAuthorisers = addBusinessAuthorisers;
        this.financialYearEndMonth = financialYearEndMonth;

    }

    /**
     * Lets a data binder such as Jackson create an empty instance and then fill it through
     * setters. Until then every field keeps its default of null, false or zero.
     */
    public AddBusinessRequest() {
    }

    /**
     * Sets only the parent's account id. All business fields stay unset, so valid() fails at the
     * businessType check until they are filled.
     */
    public AddBusinessRequest(final Long accountId) {
        super(accountId);
    }

    /**
     * Despite the parameter names, both Longs go to the same parent constructor the full
     * constructors use for accountId and institutionId, since Java selects it by argument types.
     */
    public AddBusinessRequest(final Long linkedAccountId, final Long applicationAccountId) {
        super(linkedAccountId, applicationAccountId);
    }

    /**
     * Reaches the same DeviceInfo, Long, Long parent constructor as the first full constructor, so
     * the linked and application ids land wherever the parent puts those two arguments.
     */
    public AddBusinessRequest(DeviceInfo deviceInfo, Long linkedAccountId, Long applicationAccountId) {
        super(deviceInfo, linkedAccountId, applicationAccountId);
    }

    /**
     * Device info and account id only; this matches the parent call of the second full
     * constructor.
     */
    public AddBusinessRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }


    /**
     * Logs one validation failure at INFO. java.util.logging fills the {0} and {1} placeholders
     * from the array, so printMessage("industry", "invalid code") logs "addBusinessRequest field
     * industry invalid reason invalid code". Every call sits inside valid(), right before it
     * returns false.
     */
    private void printMessage(String field, String reason) {

        LOGGER.log(Level.INFO, "addBusinessRequest field {0} invalid reason {1}", new Object[]{field, reason});

    }

    public String getRegisteredName() {
        return registeredName;
    }

    public void setRegisteredName(String registeredName) {
        this.registeredName = registeredName;
    }

    public Long getHeldByCustomerId() {
        return heldByCustomerId;
    }

    public void setHeldByCustomerId(Long heldByCustomerId) {
        this.heldByCustomerId = heldByCustomerId;
    }

    public String getTradingAs() {
        return tradingAs;
    }

    public void setTradingAs(String tradingAs) {
        this.tradingAs = tradingAs;
    }

    /**
     * A blank number still reaches valid(), which rejects it only for business types that require
     * a registration number.
     */
    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber = companyRegistrationNumber;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIncomeSource() {
        return incomeSource;
    }

    public void setIncomeSource(String incomeSource) {
        this.incomeSource = incomeSource;
    }

    public String getWealthSource() {
        return wealthSource;
    }

    /**
     * wealthSource has no constructor argument, so this setter is the only way code can give it a
     * value.
     */
    public void setWealthSource(String wealthSource) {
        this.wealthSource = wealthSource;
    }

    public BigDecimal getContractValue() {
        return contractValue;
    }

    public void setContractValue(BigDecimal contractValue) {
        this.contractValue = contractValue;
    }

    /**
     * Tax and VAT numbers are carried as text, and valid() checks neither, so blank values pass
     * validation.
     */
    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    /**
     * Uses the "is" prefix, so bean-style binders map this getter to the property
     * openSavingsAccount.
     */
    public boolean isOpenSavingsAccount() {
        return openSavingsAccount;
    }

    public void setOpenSavingsAccount(boolean openSavingsAccount) {
        this.openSavingsAccount = openSavingsAccount;
    }

    /**
     * Returns the raw PIN, unlike toString, which masks it.
     */
    public int getCardPin() {
        return cardPin;
    }

    /**
     * Setting 0 makes valid() fail whenever the card delivery option is courier.
     */
    public void setCardPin(int cardPin) {
        this.cardPin = cardPin;
    }

    public BigDecimal getPosLimit() {
        return posLimit;
    }

    public void setPosLimit(BigDecimal posLimit) {
        this.posLimit = posLimit;
    }

    public BigDecimal getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(BigDecimal transferAmount) {
        this.transferAmount = transferAmount;
    }

    /**
     * Optional in valid(); a blank complex never fails validation.
     */
    public String getRegisteredComplex() {
        return registeredComplex;
    }

    public void setRegisteredComplex(String registeredComplex) {
        this.registeredComplex = registeredComplex;
    }

    public String getRegisteredStreet() {
        return registeredStreet;
    }

    public void setRegisteredStreet(String registeredStreet) {
        this.registeredStreet = registeredStreet;
    }

    public String getRegisteredProvince() {
        return registeredProvince;
    }

    public void setRegisteredProvince(String registeredProvince) {
        this.registeredProvince = registeredProvince;
    }

    public String getRegisteredSuburb() {
        return registeredSuburb;
    }

    public void setRegisteredSuburb(String registeredSuburb) {
        this.registeredSuburb = registeredSuburb;
    }

    public String getRegisteredAreaCode() {
        return registeredAreaCode;
    }

    public void setRegisteredAreaCode(String registeredAreaCode) {
        this.registeredAreaCode = registeredAreaCode;
    }

    public String getPhysicalComplex() {
        return physicalComplex;
    }

    public void setPhysicalComplex(String physicalComplex) {
        this.physicalComplex = physicalComplex;
    }

    public String getPhysicalStreet() {
        return physicalStreet;
    }

    public void setPhysicalStreet(String physicalStreet) {
        this.physicalStreet = physicalStreet;
    }

    public String getPhysicalProvince() {
        return physicalProvince;
    }

    public void setPhysicalProvince(String physicalProvince) {
        this.physicalProvince = physicalProvince;
    }

    public String getPhysicalSuburb() {
        return physicalSuburb;
    }

    public void setPhysicalSuburb(String physicalSuburb) {
        this.physicalSuburb = physicalSuburb;
    }

    public String getPhysicalAreaCode() {
        return physicalAreaCode;
    }

    public void setPhysicalAreaCode(String physicalAreaCode) {
        this.physicalAreaCode = physicalAreaCode;
    }

    public String getPostBox() {
        return postBox;
    }

    public void setPostBox(String postBox) {
        this.postBox = postBox;
    }

    public String getPostalProvince() {
        return postalProvince;
    }

    public void setPostalProvince(String postalProvince) {
        this.postalProvince = postalProvince;
    }

    public String getPostalSuburb() {
        return postalSuburb;
    }

    public void setPostalSuburb(String postalSuburb) {
        this.postalSuburb = postalSuburb;
    }

    public String getPostalAreaCode() {
        return postalAreaCode;
    }

    public void setPostalAreaCode(String postalAreaCode) {
        this.postalAreaCode = postalAreaCode;
    }

    public String getDeliveryComplex() {
        return deliveryComplex;
    }

    public void setDeliveryComplex(String deliveryComplex) {
        this.deliveryComplex = deliveryComplex;
    }

    public String getDeliveryStreet() {
        return deliveryStreet;
    }

    public void setDeliveryStreet(String deliveryStreet) {
        this.deliveryStreet = deliveryStreet;
    }

    public String getDeliveryProvince() {
        return deliveryProvince;
    }

    public void setDeliveryProvince(String deliveryProvince) {
        this.deliveryProvince = deliveryProvince;
    }

    public String getDeliverySuburb() {
        return deliverySuburb;
    }

    public void setDeliverySuburb(String deliverySuburb) {
        this.deliverySuburb = deliverySuburb;
    }

    public String getDeliveryCode() {
        return deliveryCode;
    }

    public void setDeliveryCode(String deliveryCode) {
        this.deliveryCode = deliveryCode;
    }

    public String getDeliveryContactPhone() {
        return deliveryContactPhone;
    }

    public void setDeliveryContactPhone(String deliveryContactPhone) {
        this.deliveryContactPhone = deliveryContactPhone;
    }

    /**
     * valid() reads the option through this getter rather than the field, so a subclass overriding
     * it changes which requests get the courier checks.
     */
    public String getCardDeliveryOption() {
        return cardDeliveryOption;
    }

    public void setCardDeliveryOption(String cardDeliveryOption) {
        this.cardDeliveryOption = cardDeliveryOption;
    }

    public String getCourtComplex() {
        return courtComplex;
    }

    public void setCourtComplex(String courtComplex) {
        this.courtComplex = courtComplex;
    }

    public String getCourtStreet() {
        return courtStreet;
    }

    public void setCourtStreet(String courtStreet) {
        this.courtStreet = courtStreet;
    }

    public String getCourtProvince() {
        return courtProvince;
    }

    public void setCourtProvince(String courtProvince) {
        this.courtProvince = courtProvince;
    }

    public String getCourtSuburb() {
        return courtSuburb;
    }

    public void setCourtSuburb(String courtSuburb) {
        this.courtSuburb = courtSuburb;
    }

    public String getCourtCode() {
        return courtCode;
    }

    public void setCourtCode(String courtCode) {
        this.courtCode = courtCode;
    }

    /**
     * valid() checks neither owner roles nor support staff nor authorisers, so a null or empty
     * list passes here.
     */
    public List<OwnerRole> getOwnerRoles() {
        return ownerRoles;
    }

    public void setOwnerRoles(List<OwnerRole> ownerRoles) {
        this.ownerRoles = ownerRoles;
    }

    public List<SupportStaff> getSupportStaffList() {
        return supportStaffList;
    }

    public void setSupportStaffList(List<SupportStaff> supportStaffList) {
        this.supportStaffList = supportStaffList;
    }

    /**
     * Returns the stored array itself, so writing into it changes this request's logo.
     */
    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    public String getDeliveryContactCountry() {
        return deliveryContactCountry;
    }

    public void setDeliveryContactCountry(String deliveryContactCountry) {
        this.deliveryContactCountry = deliveryContactCountry;
    }

    /**
     * No constructor sets the address categories, so this returns null until
     * setRegisteredAddressTypeOf has run.
     */
    public AddressCategory getRegisteredAddressTypeOf() {
        return registeredAddressTypeOf;
    }

    public void setRegisteredAddressTypeOf(AddressCategory registeredAddressTypeOf) {
        this.registeredAddressTypeOf = registeredAddressTypeOf;
    }

    public AddressCategory getPhysicalAddressTypeOf() {
        return physicalAddressTypeOf;
    }

    public void setPhysicalAddressTypeOf(AddressCategory physicalAddressTypeOf) {
        this.physicalAddressTypeOf = physicalAddressTypeOf;
    }

    /**
     * Null unless the fullest constructor or the setter supplied a list.
     */
    public List<AddBusinessAuthoriser> getAddBusinessAuthorisers() {
        return addBusinessAuthorisers;
    }

    public void setAddBusinessAuthorisers(List<AddBusinessAuthoriser> addBusinessAuthorisers) {
        this.addBusinessAuthorisers = addBusinessAuthorisers;
    }

    /**
     * May return null, since only the fullest constructor and the setter assign this field.
     */
    public Integer getFinancialYearEndMonth() {
        return financialYearEndMonth;
    }

    public void setFinancialYearEndMonth(Integer financialYearEndMonth) {
        this.financialYearEndMonth = financialYearEndMonth;
    }

    public String getRegisteredPropertyOwnership() {
        return registeredPropertyOwnership;
    }

    public void setRegisteredPropertyOwnership(String registeredPropertyOwnership) {
        this.registeredPropertyOwnership = registeredPropertyOwnership;
    }

    public String getPhysicalPropertyOwnership() {
        return physicalPropertyOwnership;
    }

    public void setPhysicalPropertyOwnership(String physicalPropertyOwnership) {
        this.physicalPropertyOwnership = physicalPropertyOwnership;
    }

    /**
     * Builds a one-line dump of the fields declared in this class only; nothing from the parent,
     * such as the account id or device info, appears. String values are wrapped in single quotes,
     * so a null shows as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        // The PIN is never printed: 0 prints as 0, and any other value, such as 4821, prints as
        // ****. The logo prints as ArrayUtils.getLength of the array, which is 0 for null, so a
        // 2048-byte logo prints as logo=2048. Lists print through their own toString, so each
        // element appears however its class renders itself.
        return "AddBusinessRequest{" +
                "businessType=" + businessType +
                ", registeredName='" + registeredName + '\'' +
                ", heldByCustomerId=" + heldByCustomerId +
                ", tradingAs='" + tradingAs + '\'' +
                ", companyRegistrationNumber='" + companyRegistrationNumber + '\'' +
                ", industry='" + industry + '\'' +
                ", incomeSource='" + incomeSource + '\'' +
                ", wealthSource='" + wealthSource + '\'' +
                ", contractValue=" + contractValue +
                ", taxNumber='" + taxNumber + '\'' +
                ", vatNumber='" + vatNumber + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", openSavingsAccount=" + openSavingsAccount +
                ", cardPin=" + (cardPin == 0 ? "0" : "****") +
                ", posLimit=" + posLimit +
                ", transferAmount=" + transferAmount +
                ", registeredPropertyOwnership='" + registeredPropertyOwnership + '\'' +
                ", registeredComplex='" + registeredComplex + '\'' +
                ", registeredStreet='" + registeredStreet + '\'' +
                ", registeredProvince='" + registeredProvince + '\'' +
                ", registeredSuburb='" + registeredSuburb + '\'' +
                ", registeredAreaCode='" + registeredAreaCode + '\'' +
                ", registeredAddressTypeOf=" + registeredAddressTypeOf +
                ", physicalPropertyOwnership='" + physicalPropertyOwnership + '\'' +
                ", physicalComplex='" + physicalComplex + '\'' +
                ", physicalStreet='" + physicalStreet + '\'' +
                ", physicalProvince='" + physicalProvince + '\'' +
                ", physicalSuburb='" + physicalSuburb + '\'' +
                ", physicalAreaCode='" + physicalAreaCode + '\'' +
                ", physicalAddressTypeOf=" + physicalAddressTypeOf +
                ", postBox='" + postBox + '\'' +
                ", postalProvince='" + postalProvince + '\'' +
                ", postalSuburb='" + postalSuburb + '\'' +
                ", postalAreaCode='" + postalAreaCode + '\'' +
                ", deliveryComplex='" + deliveryComplex + '\'' +
                ", deliveryStreet='" + deliveryStreet + '\'' +
                ", deliveryProvince='" + deliveryProvince + '\'' +
                ", deliverySuburb='" + deliverySuburb + '\'' +
                ", deliveryCode='" + deliveryCode + '\'' +
                ", deliveryContactCountry='" + deliveryContactCountry + '\'' +
                ", deliveryContactPhone='" + deliveryContactPhone + '\'' +
                ", cardDeliveryOption='" + cardDeliveryOption + '\'' +
                ", courtComplex='" + courtComplex + '\'' +
                ", courtStreet='" + courtStreet + '\'' +
                ", courtProvince='" + courtProvince + '\'' +
                ", courtSuburb='" + courtSuburb + '\'' +
                ", courtCode='" + courtCode + '\'' +
                ", ownerRoles=" + ownerRoles +
                ", supportStaffList=" + supportStaffList +
                ", logo=" + ArrayUtils.getLength(logo) +
                ", physicalLongitude=" + physicalLongitude +
                ", physicalLatitude=" + physicalLatitude +
                ", registeredLongitude=" + registeredLongitude +
                ", registeredLatitude=" + registeredLatitude +
                ", deliveryLongitude=" + deliveryLongitude +
                ", deliveryLatitude=" + deliveryLatitude +
                ", customerId=" + customerId +
                ", addBusinessAuthorisers=" + addBusinessAuthorisers +
                ", financialYearEndMonth=" + financialYearEndMonth +
                ", autoPay=" + autoPay +
                ", showErrorOrCancelledTransactions=" + showErrorOrCancelledTransactions +
                '}';
    }

    /**
     * Runs the checks in a fixed order, and the first failure wins. The order is business type,
     * registered address when the type has one, registered name, company registration number when
     * the type needs it, industry, income source, courier card and delivery fields, account id,
     * then the parent's valid(). Each failure logs one reason and returns false, so a request with
     * a null businessType and a blank name logs only "field businessType invalid reason null or
     * not_used".
     */
    @Override
    public boolean valid() {

        // Logged at the start of every call, before any check, so it appears even when validation
        // then fails.
        LOGGER.info("MINIMUM POPULATED");
        // Checking this first means the BusinessType helpers below only ever receive a non-null
        // type other than NOT_USED.
        if (businessType == null || businessType == BusinessType.NOT_USED) {

            printMessage("businessType", "null or not_used");
            return false;

        }

//        If we have an address type, then validate that the address fields are populated
        if (BusinessType.hasRegisteredAddress(businessType)) {

            // StringUtils.isBlank treats null, empty and whitespace-only strings alike, so a
            // street of "   " fails. The four parts share one log reason, so the message does not
            // say which part was missing.
            if (StringUtils.isBlank(registeredAreaCode) || StringUtils.isBlank(registeredProvince) ||
                    StringUtils.isBlank(registeredStreet) || StringUtils.isBlank(registeredSuburb)) {

                printMessage("registered address", "One or more fields not populated");
                return false;

            }

        }

        // The registered name is required for every business type that gets this far.
        if (StringUtils.isBlank(registeredName)) {

            printMessage("registeredName", EMPTY);
            return false;

        }

        // BusinessType.companyRegNoRequired decides whether the registration number is needed;
        // when it is not, a blank number passes.
        if (BusinessType.companyRegNoRequired(businessType) && StringUtils.isBlank(companyRegistrationNumber)) {

            printMessage("companyRegistrationNumber", EMPTY);
            return false;

        }

        // The blank test comes first, so an empty industry is reported as "empty" rather than as
        // an invalid code.
        if (StringUtils.isBlank(industry)) {

            printMessage("industry", EMPTY);
            return false;

        }

        // A non-blank industry that SICCodes.isMember rejects logs "invalid code".
        if (!SICCodes.isMember(industry)) {

            printMessage("industry", "invalid code");
            return false;

        }

        // A non-blank value can still fail here. String.split drops trailing empty strings, so
        // ",," yields zero parts and fails, while "a," yields one part and " , " yields two
        // untrimmed parts, and both pass. A blank or null value fails in the else branch with the
        // same "empty" reason.
        if (StringUtils.isNotBlank(incomeSource)) {

            if (incomeSource.split(",").length == 0) {

                printMessage("incomeSource", EMPTY);
                return false;

            }

        } else {

            printMessage("incomeSource", EMPTY);
            return false;

        }

        // The COURIER text is on the left of equals, so a null delivery option simply compares
        // unequal and skips these checks instead of throwing.
        if (CardDeliveryType.COURIER.getText().equals(getCardDeliveryOption())) {

            // Courier delivery needs a PIN, and 0 stands for none because cardPin is an int.
            if (cardPin == 0) {

                printMessage("cardPin", "0");
                return false;

            }

            // Same blank rule as the registered address: code, province, street and suburb are
            // required; deliveryComplex and the delivery contact fields are not. All four share
            // one log reason.
            if (StringUtils.isBlank(deliveryCode) || StringUtils.isBlank(deliveryProvince)
                    || StringUtils.isBlank(deliveryStreet) || StringUtils.isBlank(deliverySuburb)) {

                printMessage("delivery address", "One or more required fields not populated");
                return false;

            }

        }

        // The account id is checked after the business fields, so a request with both a bad field
        // and a zero id logs only the field. The id comes from the parent through getAccountId().
        if (getAccountId() == 0) {

            printMessage("accountId", "0");
            return false;

        }

        // Reached only when every check above passed; the parent's own rules then decide the final
        // result.
        return super.valid();

    }

    /**
     * valid() checks no coordinate, so any double, including values outside the usual latitude and
     * longitude ranges, is accepted.
     */
    public double getPhysicalLongitude() {
        return physicalLongitude;
    }

    public void setPhysicalLongitude(double physicalLongitude) {
        this.physicalLongitude = physicalLongitude;
    }

    public double getPhysicalLatitude() {
        return physicalLatitude;
    }

    public void setPhysicalLatitude(double physicalLatitude) {
        this.physicalLatitude = physicalLatitude;
    }

    public double getRegisteredLongitude() {
        return registeredLongitude;
    }

    public void setRegisteredLongitude(double registeredLongitude) {
        this.registeredLongitude = registeredLongitude;
    }

    public double getRegisteredLatitude() {
        return registeredLatitude;
    }

    public void setRegisteredLatitude(double registeredLatitude) {
        this.registeredLatitude = registeredLatitude;
    }

    /**
     * The delivery coordinates are independent of the delivery address text; setting them does not
     * satisfy the courier address checks in valid().
     */
    public double getDeliveryLongitude() {
        return deliveryLongitude;
    }

    public void setDeliveryLongitude(double deliveryLongitude) {
        this.deliveryLongitude = deliveryLongitude;
    }

    public double getDeliveryLatitude() {
        return deliveryLatitude;
    }

    public void setDeliveryLatitude(double deliveryLatitude) {
        this.deliveryLatitude = deliveryLatitude;
    }

    /**
     * Defaults to false. Besides this getter and its setter, only toString reads it.
     */
    public boolean isAutoPay() {
        return autoPay;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    /**
     * A plain flag like autoPay: set only through its setter, false by default, and read elsewhere
     * in this class only by toString.
     */
    public boolean isShowErrorOrCancelledTransactions() {
        return showErrorOrCancelledTransactions;
    }

    public void setShowErrorOrCancelledTransactions(boolean showErrorOrCancelledTransactions) {
        this.showErrorOrCancelledTransactions = showErrorOrCancelledTransactions;
    }
}
