/*
 * Holds the details for adding an authoriser: a name, a phone country code and number, an amount
 * and a free parameter string. The four-argument constructor fills every field except parameter,
 * which only its setter sets, and the no-arg constructor leaves every field null. Both phone
 * fields carry a JSON deserializer annotation on the field only, not on their setters. No equals
 * or hashCode is defined, so instances compare by identity.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;

public class AddBusinessAuthoriser implements Serializable {

    private static final long serialVersionUID = 5500701111006791172L;

    private String authoriserName;
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String authoriserCountryCode;
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String authoriserPhoneNumber;
    /**
     * BigDecimal keeps the exact decimal scale of the amount, and this class checks neither range
     * nor sign.
     */
    private BigDecimal authorizeAmount;

    /**
     * Neither constructor sets this field, so it stays null until setParameter is called.
     */
    private String parameter;

    public AddBusinessAuthoriser(String authoriserName, String authoriserCountryCode, String authoriserPhoneNumber, BigDecimal authorizeAmount) {
        this.authoriserName = authoriserName;
        this.authoriserCountryCode = authoriserCountryCode;
        this.authoriserPhoneNumber = authoriserPhoneNumber;
        this.authorizeAmount = authorizeAmount;
    }

    public AddBusinessAuthoriser() {
    }

    public String getAuthoriserName() {
        return authoriserName;
    }

    public void setAuthoriserName(String authoriserName) {
        this.authoriserName = authoriserName;
    }

    public String getAuthoriserCountryCode() {
        return authoriserCountryCode;
    }

    public void setAuthoriserCountryCode(String authoriserCountryCode) {
        this.authoriserCountryCode = authoriserCountryCode;
    }

    public String getAuthoriserPhoneNumber() {
        return authoriserPhoneNumber;
    }

    public void setAuthoriserPhoneNumber(String authoriserPhoneNumber) {
        this.authoriserPhoneNumber = authoriserPhoneNumber;
    }

    public BigDecimal getAuthorizeAmount() {
        return authorizeAmount;
    }

    public void setAuthorizeAmount(BigDecimal authorizeAmount) {
        this.authorizeAmount = authorizeAmount;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * Prints every field, parameter included. String fields appear in single quotes, and a null
     * value prints as null.
     */
    @Override
    public String toString() {
        return "AddBusinessAuthoriser{" +
                "authoriserName='" + authoriserName + '\'' +
                ", authoriserCountryCode='" + authoriserCountryCode + '\'' +
                ", authoriserPhoneNumber='" + authoriserPhoneNumber + '\'' +
                ", authorizeAmount=" + authorizeAmount +
                ", parameter='" + parameter + '\'' +
                '}';
    }
}
