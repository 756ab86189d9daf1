/*
 * Carries a business customer's identity, tax and compliance details, contact details and four
 * address groups (physical, registered, postal and delivery) as one serializable value object with
 * no behaviour of its own. Lombok's @Data adds getters, setters, equals, hashCode and toString
 * over every field, and @Builder adds a fluent builder. Callers either build an instance in one go
 * or create an empty one and fill it through the setters. Every field is a reference type, so
 * anything never set stays null.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;

/**
 * Generated equals and hashCode compare all 49 fields, so two instances that differ only in one
 * coordinate or flag are unequal. The builder's build step passes every value to a constructor
 * that takes the fields in declaration order.
 */
@Data
@Builder
public class WhoIsThis implements Serializable {
    /**
     * Free-form text kept apart from the numeric registeredLongitude and registeredLatitude
     * further down; nothing here keeps the two forms in step.
     */
    private String registeredGPSLocation;
    private String registeredName;

    private String companyRegistrationNumber;

    private BusinessType businessType;
    /**
     * Boxed Long, so it is null when no holding customer is given.
     */
    private Long heldByCustomerId;
    private String tradingAs;
    private String industry;
    private String taxNumber;
    private String vatNumber;
    private String incomeSource;
    private String sourceOfWealth;
    /**
     * BigDecimal keeps exact decimal amounts, so 0.10 plus 0.20 is exactly 0.30, with none of the
     * rounding a double would add.
     */
    private BigDecimal contractValue;
    private String email;
    private String businessPhoneNumber;
    private String businessPhoneCountryCode;
    private String physicalComplex;
    private String physicalStreet;
    private String physicalProvince;
    private String physicalSuburb;
    private String physicalAreaCode;
    private String physicalPropertyOwnership;
    /**
     * Boxed Double, so a missing coordinate is null rather than 0.0, which is a real point on the
     * map; the same holds for the registered and delivery coordinates.
     */
    private Double physicalLongitude;
    private Double physicalLatitude;
    private AddressCategory physicalAddressTypeOf;
    private String registeredComplex;
    private String registeredStreet;
    private String registeredProvince;
    private String registeredSuburb;
    private String registeredAreaCode;
    private String registeredPropertyOwnership;
    private Double registeredLongitude;
    private Double registeredLatitude;
    private AddressCategory registeredAddressTypeOf;
    /**
     * The postal group holds only box, province, suburb and area code; it has no complex, street,
     * coordinates or AddressCategory, unlike the other three groups.
     */
    private String postBox;
    private String postalProvince;
    private String postalSuburb;
    private String postalAreaCode;
    private String deliveryComplex;
    private String deliveryStreet;
    private String deliveryProvince;
    private String deliverySuburb;
    private String deliveryAreaCode;
    /**
     * Contact country and phone belong to the delivery address alone and are separate from
     * businessPhoneNumber and businessPhoneCountryCode.
     */
    private String deliveryContactCountry;
    private String deliveryContactPhone;
    private Double deliveryLongitude;
    private Double deliveryLatitude;
    private AddressCategory deliveryAddressTypeOf;
    private String cardDeliveryOption;
    /**
     * Boolean rather than boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean xeroActive;

    /**
     * Because explicit constructors are declared, Lombok generates no constructor of its own, so
     * this is the only way to get an empty instance for setter-based filling.
     */
    public WhoIsThis() {
    }

    /**
     * Takes every field in declaration order and stores each argument as given, with no validation
     * or null checks. Adding, removing or moving a field needs the same change to this parameter
     * list.
     */
    public WhoIsThis(String registeredGPSLocation, String registeredName,
                     String companyRegistrationNumber, BusinessType businessType, Long heldByCustomerId,
                     String tradingAs, String industry, String taxNumber, String vatNumber,
                     String incomeSource, String sourceOfWealth, BigDecimal contractValue,
                     String email, String businessPhoneNumber, String businessPhoneCountryCode,
                     String physicalComplex, String physicalStreet, String physicalProvince,
                     String physicalSuburb, String physicalAreaCode, String physicalPropertyOwnership,
                     Double physicalLongitude, Double physicalLatitude, AddressCategory physicalAddressTypeOf,
                     String registeredComplex, String registeredStreet, String registeredProvince,
                     String registeredSuburb, String registeredAreaCode, String registeredPropertyOwnership,
                     Double registeredLongitude, Double registeredLatitude, AddressCategory registeredAddressTypeOf,
                     String postBox, String postalProvince, String postalSuburb, String postalAreaCode,
                     String deliveryComplex, String deliveryStreet, String deliveryProvince,
                     String deliverySuburb, String deliveryAreaCode, String deliveryContactCountry,
                     String deliveryContactPhone, Double deliveryLongitude, Double deliveryLatitude,
                     AddressCategory deliveryAddressTypeOf, String cardDeliveryOption, Boolean xeroActive) {
        this.registeredGPSLocation = registeredGPSLocation;
        this.registeredName = registeredName;
        this.companyRegistrationNumber = companyRegistrationNumber;
        this.businessType = businessType;
        this.heldByCustomerId = heldByCustomerId;
        this.tradingAs = tradingAs;
        this.industry = industry;
        this.taxNumber = taxNumber;
        this.vatNumber = vatNumber;
        this.incomeSource = incomeSource;
        this.sourceOfWealth = sourceOfWealth;
        this.contractValue = contractValue;
        this.email = email;
        this.businessPhoneNumber = businessPhoneNumber;
        this.businessPhoneCountryCode = businessPhoneCountryCode;
        this.physicalComplex = physicalComplex;
        this.physicalStreet = physicalStreet;
        this.physicalProvince = physicalProvince;
        this.physicalSuburb = physicalSuburb;
        this.physicalAreaCode = physicalAreaCode;
        this.physicalPropertyOwnership = physicalPropertyOwnership;
        this.physicalLongitude = physicalLongitude;
        this.physicalLatitude = physicalLatitude;
        this.physicalAddressTypeOf = physicalAddressTypeOf;
        this.registeredComplex = registeredComplex;
        this.registeredStreet = registeredStreet;
        this.registeredProvince = registeredProvince;
        this.registeredSuburb = registeredSuburb;
        this.registeredAreaCode = registeredAreaCode;
        this.registeredPropertyOwnership = registeredPropertyOwnership;
        this.registeredLongitude = registeredLongitude;
        this.registeredLatitude = registeredLatitude;
        this.registeredAddressTypeOf = registeredAddressTypeOf;
        this.postBox = postBox;
        this.postalProvince = postalProvince;
        this.postalSuburb = postalSuburb;
        this.postalAreaCode = postalAreaCode;
        this.deliveryComplex = deliveryComplex;
        this.deliveryStreet = deliveryStreet;
        this.deliveryProvince = deliveryProvince;
        this.deliverySuburb = deliverySuburb;
        this.deliveryAreaCode = deliveryAreaCode;
        this.deliveryContactCountry = deliveryContactCountry;
        this.deliveryContactPhone = deliveryContactPhone;
        this.deliveryLongitude = deliveryLongitude;
        this.deliveryLatitude = deliveryLatitude;
        this.deliveryAddressTypeOf = deliveryAddressTypeOf;
        this.cardDeliveryOption = cardDeliveryOption;
        this.xeroActive = xeroActive;
    }
}
