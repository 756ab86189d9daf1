/*
 * Carries both sides of a transaction as one serializable value: the source account with its
 * reference and description, and the target account with its own reference and description. The
 * constructor fills all six fields at once, and paired setters and getters replace or read each
 * one afterwards, so an instance stays mutable after it is built. Nothing is derived or validated;
 * the class hands back exactly what callers put in.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;

public class TransactionAccountInfo implements Serializable {

    /**
     * Java serialization compares this id when reading a stream and rejects a stream whose id
     * differs, so changing it breaks reading data written with the old value.
     */
    private static final long serialVersionUID = 5057620315830286326L;

    private AccountDetails sourceAccount;

    private String sourceReference ;

    private String sourceDescription;

    private AccountDetails targetAccount;

    private String targetReference ;

    private String targetDescription;



    /**
     * Stores every argument as given with no null or blank checks, so either side may be left null
     * and is later read back as null.
     */
    public TransactionAccountInfo(AccountDetails sourceAccount, String sourceReference, String sourceDescription, AccountDetails targetAccount, String targetReference, String targetDescription) {
        this.sourceAccount = sourceAccount;
        this.sourceReference = sourceReference;
        this.sourceDescription = sourceDescription;
        this.targetAccount = targetAccount;
        this.targetReference = targetReference;
        this.targetDescription = targetDescription;
    }

    public void setSourceAccount(AccountDetails sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public void setSourceReference(String sourceReference) {
        this.sourceReference = sourceReference;
    }

    public void setSourceDescription(String sourceDescription) {
        this.sourceDescription = sourceDescription;
    }

    public void setTargetAccount(AccountDetails targetAccount) {
        this.targetAccount = targetAccount;
    }

    public void setTargetReference(String targetReference) {
        this.targetReference = targetReference;
    }

    public void setTargetDescription(String targetDescription) {
        this.targetDescription = targetDescription;
    }

    public AccountDetails getSourceAccount() {
        return sourceAccount;
    }

    public String getSourceReference() {
        return sourceReference;
    }

    public String getSourceDescription() {
        return sourceDescription;
    }

    public AccountDetails getTargetAccount() {
        return targetAccount;
    }

    public String getTargetReference() {
        return targetReference;
    }

    public String getTargetDescription() {
        return targetDescription;
    }

    /**
     * Builds the text from each field's own string form through concatenation, so a null field
     * prints as the word null and the account parts depend on how AccountDetails prints itself.
     */
    @Override
    public String toString() {
        return "TransactionAccountInfo [sourceAccount=" + sourceAccount + ", sourceReference=" + sourceReference
                + ", sourceDescription=" + sourceDescription + ", targetAccount=" + targetAccount + ", targetReference="
                + targetReference + ", targetDescription=" + targetDescription + "]";
    }

}
