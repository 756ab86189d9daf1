/*
 * Holds the details of one transaction history entry as fourteen plain strings. All of them are
 * given to the constructor, and each is exposed through its own getter and setter. Nothing is
 * parsed, validated or defaulted, so any field may be null or empty. Amounts, fees, rates and
 * dates reach callers exactly as they were passed in.
 */
package za.co.talderex.priviro.datastructure;

public class TransactionHistoryDetail {

    private String recipientName;
    private String address;
    private String contactTelNo;
    private String contactRefNo;
    /**
     * The settlement date is kept as text, so any ordering or formatting is up to the caller.
     */
    private String datenSettledOn;
    private String status;
    private String device;
    private String authedBy;
    private String alerts;
    /**
     * Fees, foreign amount and rate are strings, so no arithmetic or currency handling happens
     * here. A caller must parse them before computing, for example before multiplying
     * foreignAmount by exchangeRate.
     */
    private String bankFees;
    private String foreignAmount;
    private String exchangeRate;
    private String other;
    private String bankRefNo;

    /**
     * All parameters are Strings taken by position, so swapping two arguments still compiles. The
     * parameter order matches the field order above.
     */
    public TransactionHistoryDetail(String recipientName,
                                    String address,
                                    String contactTelNo,
                                    String contactRefNo,
                                    String datenSettledOn,
                                    String status,
                                    String device,
                                    String authedBy,
                                    String alerts,
                                    String bankFees,
                                    String foreignAmount,
                                    String exchangeRate,
                                    String other,
                                    String bankRefNo){

        // Each argument is stored as given, with no null checks.
        this.recipientName = recipientName;
        this.address = address;
        this.contactTelNo = contactTelNo;
        this.contactRefNo = contactRefNo;
        this.datenSettledOn = datenSettledOn;
        this.status = status;
        this.device = device;
        this.authedBy = authedBy;
        this.alerts = alerts;
        this.bankFees = bankFees;
        this.foreignAmount = foreignAmount;
        this.exchangeRate = exchangeRate;
        this.other = other;
        this.bankRefNo = bankRefNo;

    }

    /**
     * The accessors read and write the fields directly. A setter can change any value after
     * construction, and an instance shared between callers shows every change.
     */
    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactTelNo() {
        return contactTelNo;
    }

    public void setContactTelNo(String contactTelNo) {
        this.contactTelNo = contactTelNo;
    }

    public String getContactRefNo() {
        return contactRefNo;
    }

    public void setContactRefNo(String contactRefNo) {
        this.contactRefNo = contactRefNo;
    }

    public String getDatenSettledOn() {
        return datenSettledOn;
    }

    public void setDatenSettledOn(String datenSettledOn) {
        this.datenSettledOn = datenSettledOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getAuthedBy() {
        return authedBy;
    }

    public void setAuthedBy(String authedBy) {
        this.authedBy = authedBy;
    }

    public String getAlerts() {
        return alerts;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

    public String getBankFees() {
        return bankFees;
    }

    public void setBankFees(String bankFees) {
        this.bankFees = bankFees;
    }

    public String getForeignAmount() {
        return foreignAmount;
    }

    public void setForeignAmount(String foreignAmount) {
        this.foreignAmount = foreignAmount;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * The bank reference number comes last in both the constructor and the field list.
     */
    public String getBankRefNo() {
        return bankRefNo;
    }

    public void setBankRefNo(String bankRefNo) {
        this.bankRefNo = bankRefNo;
    }
}
