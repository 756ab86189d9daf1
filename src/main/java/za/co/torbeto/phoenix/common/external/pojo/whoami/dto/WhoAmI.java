/*
 * Serializable data holder for a customer's profile: phone and recovery contacts, names, identity
 * documents, residential address, income and tax details, and an image. Lombok generates the
 * getters, setters, equals, hashCode, toString, a builder and both constructors, so the class has
 * no hand-written logic.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoami.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.external.pojo.registration.deserializer.CustomDateDeserializer;
import za.co.torbeto.phoenix.common.global.customer.enums.ResidentialOwnership;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.NoIdDocumentReason;

/**
 * The builder needs the all-args constructor. The no-args constructor lets frameworks such as
 * Jackson create an empty instance and fill it through setters.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WhoAmI implements Serializable {

    private String phoneNumber;
    private String phoneCountryCode;
    /**
     * This is kept as free text, separate from the numeric resLatitude and resLongitude fields
     * below.
     */
    private String registeredGPSLocation;

    private String nickName;

    private String title;

    private String firstName;
    private String middleNames;
    private String lastName;

    private String idNumber;
    private String idDocType;
    /**
     * Jackson's default date handling is bypassed for this field only. Parsing is left to
     * CustomDateDeserializer.
     */
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date idDocumentExpiry;
    private NoIdDocumentReason noIdDocumentReason;

    private String email;

    private String nationality;

    private String resComplex;
    private String resStreet;
    private String resProvince;
    private String resSuburb;
    private String resAreaCode;
    /**
     * Boxed Double rather than double, so a missing coordinate stays null instead of becoming 0.0.
     */
    private Double resLatitude;
    private Double resLongitude;
    private ResidentialOwnership residentialOwnership;
    private AddressCategory residentialTypeOf;

    private String recoveryPhone;
    private String recoveryPhoneCountryCode;
    private String recoveryEmail;

    private String incomeSource;
    private String sourceOfWealth;

    private String taxNumber;
    private String taxAdditionalCountry;
    private String taxAdditionalCountryNumber;

    private Image customerImage;

    private String passportNumber;
}
