/*
 * Holds one driving licence record as plain strings, ints and a flag, along with verified name
 * parts and a list of verified addresses. Most values have simple get/set pairs. The vehicle
 * codes, issue dates, driver restrictions and vehicle restrictions live in fixed-size arrays:
 * callers fill them one slot at a time through setters that take an index, and read each back as a
 * whole array. toString builds a multi-line text summary from a subset of these fields. The class
 * is Serializable, so Java serialization of an instance fails unless every element held in the
 * address list is serializable too.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TypeOfLicense implements Serializable {

    private String surname;
    private String initials;
    private String idNumber;
    private String typeOfId;
    /**
     * Four slots, each null until set. setVehicleCode writes into this array and never grows it,
     * so its index must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    private String[] vehicleCodes = new String[4];
    private String gender;
    private String dateOfBirth;
    private String idCountry;
    private String licenseCountry;
    private String licenseValidFrom;
    private String licenseValidTo;
    /**
     * Two slots that start at 0. setDriverRestrictions(value, index) accepts only index 0 or 1.
     */
    private int[] driverRestrictions = new int[2];
    private String licenseIssueNo;
    private String prpCode;
    private String pRDPExpiry;
    private String licenseNumber;
    /**
     * Four slots, null until set through setLicenseIssueDates(i, date), which takes the index
     * first, unlike setVehicleCode.
     */
    private String[] licenseIssueDates = new String[4];
    /**
     * Four slots that start at 0. They are filled through setVehicleRestrictions(i, value) and
     * read through getVehicleRestrictionCodes.
     */
    private int[] vehicleRestrictions = new int[4];
    private String genderType;
    private boolean verified;
    private String verifiedSurname;
    private String verifiedFirstName;
    private String verifiedMiddleNames;

    /**
     * Returns the array itself, not a copy, so writing into the result changes this object.
     */
    public String[] getVehicleCodes() { return vehicleCodes;  }
    public void setVehicleCode(String vehicleCode, int index) { this.vehicleCodes[index] = vehicleCode;  }

    /**
     * Starts as an empty list, so getAddresses is never null unless setAddresses is given null.
     * setAddresses replaces the reference and does not copy entries.
     */
    private List<TypeOfVerifiedAddress> addresses = new ArrayList<>();

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getPrpCode() {
        return prpCode;
    }

    public void setPrpCode(String prpCode) {
        this.prpCode = prpCode;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public String getLicenseCountry() {
        return licenseCountry;
    }

    public void setLicenseCountry(String licenseCountry) {
        this.licenseCountry = licenseCountry;
    }

    public int[] getDriverRestrictions() {
        return driverRestrictions;
    }

    /**
     * Takes the value first and the position second; the position must be 0 or 1.
     */
    public void setDriverRestrictions(int driverRestriction, int index) {
        this.driverRestrictions[index] = driverRestriction;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getTypeOfId() {
        return typeOfId;
    }

    public void setTypeOfId(String typeOfId) {
        this.typeOfId = typeOfId;
    }

    public String[] getLicenseIssueDates() {
        return licenseIssueDates;
    }

    public void setLicenseIssueDates(int i, String licenseIssuDate) {
        this.licenseIssueDates[i] = licenseIssuDate;
    }

    public int[] getVehicleRestrictionCodes() {
        return vehicleRestrictions;
    }

    public void setVehicleRestrictions(int i, int vehicleRestriction) {
        this.vehicleRestrictions[i] = vehicleRestriction;
    }

    public String getpRDPExpiry() {
        return pRDPExpiry;
    }

    public void setpRDPExpiry(String pRDPExpiry) {
        this.pRDPExpiry = pRDPExpiry;
    }

    public String getLicenseIssueNo() {
        return licenseIssueNo;
    }

    public void setLicenseIssueNo(String licenseIssueNo) {
        this.licenseIssueNo = licenseIssueNo;
    }

    public String getDateOfBirth() { return dateOfBirth; }
    public void setDateOfBirth(String dob) { this.dateOfBirth = dob; }

    public String getLicenseValidFrom() { return licenseValidFrom; }
    public void setLicenseValidFrom(String vf) { this.licenseValidFrom = vf; }

    public String getLicenseValidTo() { return licenseValidTo; }
    public void setLicenseValidTo(String vt) { this.licenseValidTo = vt; }

    public String getGender() {   return gender;   }
    public void setGender(String g) {         this.gender = g;   }

    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }

    public String getVerifiedFirstName() { return verifiedFirstName; }
    public void setVerifiedFirstName(String verifiedFirstName) { this.verifiedFirstName = verifiedFirstName; }

    public String getVerifiedMiddleNames() { return verifiedMiddleNames; }
    public void setVerifiedMiddleNames(String verifiedMiddleNames) { this.verifiedMiddleNames = verifiedMiddleNames; }

    public String getVerifiedSurname() { return verifiedSurname; }
    public void setVerifiedSurname(String verifiedSurname) { this.verifiedSurname = verifiedSurname; }

    public List<TypeOfVerifiedAddress> getAddresses() {
        return addresses;
    } public void setAddresses(List<TypeOfVerifiedAddress> addresses) {
        this.addresses = addresses;
    }











    /**
     * Builds the summary by string concatenation, so null fields print as "null". The value shown
     * after "License No" comes from getLicenseIssueNo.
     */
    public String toString() {

        String t = "Surname       : " + getSurname()+
                "\nInitials          : " +getInitials()+
                "\nID Number     : " +getIdNumber()+
                "\nVeh codes     : " + "\n";


        // Writes one indented line per array slot, so all four lines appear even when slots are
        // unset. For example, with only slot 0 set you get that code followed by three "null"
        // lines.
        for (int i = 0; i < getVehicleCodes().length; i++) {
            t = t + "                  : " + getVehicleCodes()[i] + "\n";
        }

        t = t +
                "Country (i)   : " +getIdCountry()+
                "\nCountry (l)   : " +getLicenseCountry()+
                "\nLicense No    : " +getLicenseIssueNo()+
                "\nValid from    : " +getLicenseValidFrom()+
                "\nValid to      : " +getLicenseValidTo()+
                "\nDate of birth : " +getDateOfBirth()+
                "\nGender        : " +getGender();

        return t;

    }

    }
