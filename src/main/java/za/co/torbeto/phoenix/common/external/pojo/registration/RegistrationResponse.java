/*
 * Response that returns a registrant's personal details, a terms and conditions URL, and the
 * standard code and message. The details are title, names, id number, residential address, cell
 * numbers, email addresses, and sources of income and wealth. The only constructor takes the code
 * and message, so a caller builds the status first and then fills the details through setters.
 * With no no-argument constructor, an instance cannot be created without a code and message.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class RegistrationResponse extends StandardResponse {

    private String title;
    private String firstNames;
    private String surname;
    private String preferredName;
    private String idNumber;
    private String residentialAddress;
    private String cellNumber;
    /**
     * Kept separate from cellNumber; neither number is validated or formatted in this class.
     */
    private String recoveryCellNumber;
    private String recoveryEmail;
    private String email;
    /**
     * Sources of income and wealth are each held as a single String, not a list.
     */
    private String sourcesOfIncome;
    private String sourcesOfWealth;

    /**
     * Set on its own through its setter, independent of the personal details.
     */
    private String termsAndConditionsUrl;

    /**
     * Every field declared in this class starts as null; only the inherited code and message are
     * set here.
     */
    public RegistrationResponse(ErrorCode responseCode, String responseMessage) {
        super(responseCode,responseMessage);

    }
    /**
     * Returns whatever URL string was last set, or null if none was set.
     */
    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstNames() {
        return firstNames;
    }

    public void setFirstNames(String firstNames) {
        this.firstNames = firstNames;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getResidentialAddress() {
        return residentialAddress;
    }

    public void setResidentialAddress(String residentialAddress) {
        this.residentialAddress = residentialAddress;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getRecoveryCellNumber() {
        return recoveryCellNumber;
    }

    public void setRecoveryCellNumber(String recoveryCellNumber) {
        this.recoveryCellNumber = recoveryCellNumber;
    }

    public String getRecoveryEmail() {
        return recoveryEmail;
    }

    public void setRecoveryEmail(String recoveryEmail) {
        this.recoveryEmail = recoveryEmail;
    }

    public String getSourcesOfIncome() {
        return sourcesOfIncome;
    }

    public void setSourcesOfIncome(String sourcesOfIncome) {
        this.sourcesOfIncome = sourcesOfIncome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSourcesOfWealth() {
        return sourcesOfWealth;
    }

    public void setSourcesOfWealth(String sourcesOfWealth) {
        this.sourcesOfWealth = sourcesOfWealth;
    }

    /**
     * Prints every field in quotes, including personal details such as idNumber, cell numbers and
     * residential address, so logging this object writes them out in full. A null field appears as
     * 'null' inside the quotes, for example surname='null'. The parent's text is appended after
     * the closing brace.
     */
    @Override
    public String toString() {
        return "RegistrationResponse{" +
                "title='" + title + '\'' +
                ", firstNames='" + firstNames + '\'' +
                ", surname='" + surname + '\'' +
                ", preferredName='" + preferredName + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", residentialAddress='" + residentialAddress + '\'' +
                ", cellNumber='" + cellNumber + '\'' +
                ", recoveryCellNumber='" + recoveryCellNumber + '\'' +
                ", recoveryEmail='" + recoveryEmail + '\'' +
                ", email='" + email + '\'' +
                ", sourcesOfIncome='" + sourcesOfIncome + '\'' +
                ", sourcesOfWealth='" + sourcesOfWealth + '\'' +
                ", termsAndConditionsUrl='" + termsAndConditionsUrl + '\'' +
                "} " + super.toString();
    }
}
