/*
 * Holds the values of one positional result row as a serialisable bean, plus two flags, accepted
 * and rejected. The Object[] constructor maps up to eighteen columns, in a fixed order, onto
 * fields. The ten-argument constructor covers only columns 0 to 9. The no-argument constructor,
 * used with the setters, allows bean-style filling. toString prints every field, the two flags
 * included.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TranAuth implements Serializable {

    /**
     * Neither constructor sets these two flags and no column feeds them, so they stay false until
     * their setters are called.
     */
    private boolean accepted = false;
    private boolean rejected = false;

    // Fills the fields from a positional result row; missing or null columns are skipped.
    public TranAuth(Object[] record) {
        // Each column is read only if the array is long enough, so a short row leaves the later
        // fields at their defaults. A null array throws NullPointerException on record.length.
        if (record.length > 0) {
            Object recordResult = record[0];
            if (recordResult != null) {
                // Plain casts like this one need the column to hold exactly that type, or a
                // subtype of it; any other type throws ClassCastException.
                toName = (String) recordResult;
            }
        }
        if (record.length > 1) {
            Object recordResult = record[1];
            if (recordResult != null) {
                amount = (BigDecimal) recordResult;
            }
        }
        if (record.length > 2) {
            Object recordResult = record[2];
            if (recordResult != null) {
                createDate = (Date) recordResult;
            }
        }
        if (record.length > 3) {
            Object recordResult = record[3];
            if (recordResult != null) {
                toBank = (String) recordResult;
            }
        }
        if (record.length > 4) {
            Object recordResult = record[4];
            if (recordResult != null) {
                // The value is parsed from its text, so Integer 12345 or BigInteger 12345 both
                // give 12345L. A value whose text has a fraction, such as BigDecimal 12345.0,
                // throws NumberFormatException.
                toAccountNumber = Long.parseLong(recordResult.toString());
            }
        }
        if (record.length > 5) {
            Object recordResult = record[5];
            if (recordResult != null) {
                reference = (String) recordResult;
            }
        }
        if (record.length > 6) {
            Object recordResult = record[6];
            if (recordResult != null) {
                userName = (String) recordResult;
            }
        }
        if (record.length > 7) {
            Object recordResult = record[7];
            if (recordResult != null) {
                // The value is cast to Boolean and then unboxed into the primitive field, so a
                // numeric or text column here throws ClassCastException.
                canAuthorise = (Boolean) recordResult;
            }
        }
        if (record.length > 8) {
            Object recordResult = record[8];
            if (recordResult != null) {
                authorisers = (String) recordResult;
            }
        }
        if (record.length > 9) {
            Object recordResult = record[9];
            if (recordResult != null) {
                // Parsed the same way as the account number, so any whole-number type is accepted.
                pendingId = Long.parseLong(recordResult.toString());
            }
        }
        if (record.length > 10) {
            Object recordResult = record[10];
            if (recordResult != null) {
                // Boolean.parseBoolean returns true only for the text "true" in any case. A
                // numeric 1 gives "1" and so false, and "yes" also gives false.
                alerts = Boolean.parseBoolean(recordResult.toString());
            }
        }
        if (record.length > 11) {
            Object recordResult = record[11];
            if (recordResult != null) {
                newRecipient = Boolean.parseBoolean(recordResult.toString());
            }
        }

        if (record.length > 12) {
            Object recordResult = record[12];
            if (recordResult != null) {
                scheduled = Boolean.parseBoolean(recordResult.toString());
            }
        }
        if (record.length > 13) {
            Object recordResult = record[13];
            if (recordResult != null) {
                // A java.sql.Timestamp or java.sql.Date passes this cast because both extend
                // java.util.Date.
                endDate = (Date) recordResult;
            }
        }
        if (record.length > 14) {
            Object recordResult = record[14];
            if (recordResult != null) {
                contractValue = (BigDecimal) recordResult;
            }
        }
        if (record.length > 15) {
            Object recordResult = record[15];
            if (recordResult != null) {
                // Casting an Object to int first casts to Integer and then unboxes. A Long, Short
                // or BigDecimal column therefore throws ClassCastException.
                noOccurrences = (int) recordResult;
            }
        }

        if (record.length > 16) {
            Object recordResult = record[16];
            if (recordResult != null) {
                phoneNumberTo = (String) recordResult;
            }
        }
        if (record.length > 17) {
            Object recordResult = record[17];
            if (recordResult != null) {
                // Index 17 is the last column read; any further columns in the row are ignored.
                icon = (String) recordResult;
            }
        }
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getToBank() {
        return toBank;
    }

    public void setToBank(String toBank) {
        this.toBank = toBank;
    }

    /**
     * Returns null when column 4 was absent or null, or when the no-argument constructor was used.
     */
    public Long getToAccountNumber() {
        return toAccountNumber;
    }

    public void setToAccountNumber(Long toAccountNumber) {
        this.toAccountNumber = toAccountNumber;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stays false when column 7 is missing or null, because the primitive field defaults to false.
     */
    public boolean isCanAuthorise() {
        return canAuthorise;
    }

    public void setCanAuthorise(boolean canAuthorise) {
        this.canAuthorise = canAuthorise;
    }

    public String getAuthorisers() {
        return authorisers;
    }

    public void setAuthorisers(String authorisers) {
        this.authorisers = authorisers;
    }

    public Long getPendingId() {
        return pendingId;
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }

    public boolean isAlerts() {
        return alerts;
    }

    public void setAlerts(boolean alerts) {
        this.alerts = alerts;
    }

    public boolean isNewRecipient() {
        return newRecipient;
    }

    public void setNewRecipient(boolean newRecipient) {
        this.newRecipient = newRecipient;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getContractValue() {
        return contractValue;
    }

    public void setContractValue(BigDecimal contractValue) {
        this.contractValue = contractValue;
    }

    /**
     * Returns 0 both when no count was supplied and when the count really was zero; the two cases
     * cannot be told apart.
     */
    public int getNoOccurrences() {
        return noOccurrences;
    }

    public void setNoOccurrences(int noOccurrences) {
        this.noOccurrences = noOccurrences;
    }

    public String getPhoneNumberTo() {
        return phoneNumberTo;
    }

    public void setPhoneNumberTo(String phoneNumberTo) {
        this.phoneNumberTo = phoneNumberTo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    private String toName;
    private BigDecimal amount;
    private Date createDate;
    private String toBank;
    /**
     * The Long wrappers for the account number and pending id can hold null to mean absent. The
     * primitive boolean and int fields cannot, and fall back to false or 0.
     */
    private Long toAccountNumber;
    private String reference;
    private String userName;
    private boolean canAuthorise;
    private String authorisers;
    private Long pendingId;
    private boolean alerts;
    private boolean newRecipient;

    /**
     * Leaves every reference field null, every boolean false and noOccurrences at 0.
     */
    public TranAuth() {

    }

    /**
     * Parameters follow the same order as row columns 0 to 9. alerts, newRecipient, scheduled and
     * the later fields keep their defaults.
     */
    public TranAuth(String toName, BigDecimal amount, Date createDate, String toBank,
            Long toAccountNumber, String reference, String userName, boolean canAuthorise,
            String authorisers, Long pendingId) {
        this.toName = toName;
        this.amount = amount;
        this.createDate = createDate;
        this.toBank = toBank;
        this.toAccountNumber = toAccountNumber;
        this.reference = reference;
        this.userName = userName;
        this.canAuthorise = canAuthorise;
        this.authorisers = authorisers;
        this.pendingId = pendingId;
    }

    private boolean scheduled;
    private Date endDate;
    private BigDecimal contractValue;
    private int noOccurrences;
    private String phoneNumberTo;
    private String icon;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null string prints as 'null' while a
        // null number or date prints as null with no quotes.
        return "TranAuth{" + "toName='" + toName + "', amount=" + amount + ", createDate="
                + createDate + ", toBank='" + toBank + "', toAccountNumber=" + toAccountNumber
                + ", reference='" + reference + "', userName='" + userName + "', canAuthorise=" + canAuthorise
                + ", authorisers='" + authorisers + "', pendingId=" + pendingId + ", alerts=" + alerts
                + ", newRecipient=" + newRecipient + ", scheduled=" + scheduled + ", endDate=" + endDate
                + ", contractValue=" + contractValue + ", noOccurrences=" + noOccurrences
                + ", phoneNumberTo='" + phoneNumberTo + "', icon='" + icon
                + "', accepted=" + accepted + ", rejected=" + rejected + '}';
    }

}
