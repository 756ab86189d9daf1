/*
 * Carries the account number, branch code and EFT account type for a CDV check, on top of the
 * common StandardRequest fields. Callers use either the three-argument constructor or the empty
 * one followed by the setters. valid() then decides whether the request is usable, and equals,
 * hashCode and toString each fold in the superclass result.
 */
package za.co.torbeto.phoenix.common.global.cdv.dto;

import java.util.Objects;

import za.co.torbeto.phoenix.common.global.eft.enums.EftAccountType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class CdvRequest extends StandardRequest {
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 5604341396174985414L;
    private long accountNumber;
    private int branchCode;
    private EftAccountType accountType;


    public void setAccountNumber(long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountType(EftAccountType accountType) {
        this.accountType = accountType;
    }

    public void setBranchCode(int branchCode) {
        this.branchCode = branchCode;
    }


    public CdvRequest(long accountNumber, int branchCode, EftAccountType accountType) {
        this.accountNumber = accountNumber;
        this.branchCode = branchCode;
        this.accountType = accountType;
    }

    /**
     * Leaves both numbers at 0 and accountType null, so valid() returns false until all three
     * setters have supplied acceptable values.
     */
    public CdvRequest() {
    }

    public long getAccountNumber() {
        return accountNumber;
    }

    public int getBranchCode() {
        return branchCode;
    }


    public EftAccountType getAccountType() {
        return accountType;
    }

    @Override
    public String toString() {
        // Labels accountNumber as accountId and accountType as eftAccountType in the output, then
        // appends the superclass string.
        return "CdvRequest{" +
                "accountId=" + accountNumber +
                ", branchCode=" + branchCode +
                ", eftAccountType=" + accountType +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain CdvRequest, even
        // when its fields are identical.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CdvRequest request = (CdvRequest) o;
        return accountNumber == request.accountNumber
                && branchCode == request.branchCode
                && accountType == request.accountType;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the superclass hash, so equal requests
        // hash alike.
        return Objects.hash(super.hashCode(), accountNumber, branchCode, accountType);
    }

    @Override
    public boolean valid() {
        // Both numbers must be strictly positive. For example, branch code 0 fails even when the
        // superclass check passes.
        return super.valid()
                && accountNumber > 0
                && branchCode > 0
                && accountType != null;
    }
}
