/*
 * Describes the JSON body of a KYC task creation request as a flat mutable bean: identity fields
 * for a person or business, device details, location and a risk rating, all strings except the
 * DocumentType enum. No field is checked or parsed here, so values are kept exactly as sent, with
 * null for keys that are absent.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

/**
 * With ignoreUnknown, JSON keys that match no property are skipped instead of failing the read;
 * this also means a misspelled key, such as document_type instead of documentType, is silently
 * dropped and leaves the field null. It covers unknown keys only, not a bad value under a known
 * key such as documentType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KycTaskCreatePayloadRequest {
    /**
     * Property names come from the accessors, which keep the snake_case spelling, so the expected
     * keys are user_id, customer_id and so on, while documentType, companyRegistrationNumber and
     * riskRating are camelCase; senders must use both styles exactly.
     */
    private String user_id;
    private DocumentType documentType;
    private String customer_id;
    private String name;
    private String business_name;
    private String phone_number;
    private String companyRegistrationNumber;
    private String business_customer_id;
    private String mandatedOfficial_user_id;
    /**
     * customer_type is free text here; nothing in this class ties it to which of the person or
     * business fields are filled.
     */
    private String customer_type;
    private String business_owner_id;
    private String device_serial_number;
    private String device_model;
    /**
     * Latitude and longitude stay strings, so no range check or numeric parsing happens on the way
     * in; a value such as "-26.2" is kept as that exact text.
     */
    private String latitude;
    private String longitude;
    private String riskRating;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber;
    }

    public void setCompanyRegistrationNumber(String companyRegistrationNumber) {
        this.companyRegistrationNumber = companyRegistrationNumber;
    }

    public String getBusiness_customer_id() {
        return business_customer_id;
    }

    public void setBusiness_customer_id(String business_customer_id) {
        this.business_customer_id = business_customer_id;
    }

    /**
     * This accessor yields the property name mandatedOfficial_user_id, which mixes camelCase and
     * snake_case in one key.
     */
    public String getMandatedOfficial_user_id() {
        return mandatedOfficial_user_id;
    }

    public void setMandatedOfficial_user_id(String mandatedOfficial_user_id) {
        this.mandatedOfficial_user_id = mandatedOfficial_user_id;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public void setCustomer_type(String customer_type) {
        this.customer_type = customer_type;
    }

    public String getBusiness_owner_id() {
        return business_owner_id;
    }

    public void setBusiness_owner_id(String business_owner_id) {
        this.business_owner_id = business_owner_id;
    }

    public String getDevice_serial_number() {
        return device_serial_number;
    }

    public void setDevice_serial_number(String device_serial_number) {
        this.device_serial_number = device_serial_number;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRiskRating() {
        return riskRating;
    }

    public void setRiskRating(String riskRating) {
        this.riskRating = riskRating;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }


    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, with string values wrapped in single quotes and
        // documentType unquoted; a null string shows as name='null'.
        return "KycTaskCreatePayloadRequest{" +
                "user_id='" + user_id + '\'' +
                ", documentType=" + documentType +
                ", customer_id='" + customer_id + '\'' +
                ", name='" + name + '\'' +
                ", business_name='" + business_name + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", companyRegistrationNumber='" + companyRegistrationNumber + '\'' +
                ", business_customer_id='" + business_customer_id + '\'' +
                ", mandatedOfficial_user_id='" + mandatedOfficial_user_id + '\'' +
                ", customer_type='" + customer_type + '\'' +
                ", business_owner_id='" + business_owner_id + '\'' +
                ", device_serial_number='" + device_serial_number + '\'' +
                ", device_model='" + device_model + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", riskRating='" + riskRating + '\'' +
                '}';
    }
}
