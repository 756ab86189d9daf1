/*
 * Wraps a list of OwnerRoleAndStatus entries in an account request and decides whether that list
 * is complete enough. valid() runs minimumPopulated only after the inherited checks pass. The
 * constructors pass different mixes of device info, account id and customer id to
 * GenericAccountRequest. Those that take no list leave owners null, which makes validation fail
 * until setOwners supplies one. Validation prints the values it checks to standard output and
 * returns false at the first failing rule.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.business.enums.Fudiciaries;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

public class OwnerUpdateRequest extends GenericAccountRequest {

    private List<OwnerRoleAndStatus> owners;

    public void setOwners(List<OwnerRoleAndStatus> owners) {
        this.owners = owners;
    }

    public OwnerUpdateRequest() {
    }

    public List<OwnerRoleAndStatus> getOwners() {
        return owners;
    }

    public OwnerUpdateRequest(DeviceInfo deviceInfo, Long accountId, Long customerId, List<OwnerRoleAndStatus>owners) {
        super(deviceInfo, accountId, customerId);
        this.owners = owners;
    }

    public OwnerUpdateRequest(DeviceInfo deviceInfo, Long accountId, List<OwnerRoleAndStatus> owners) {
        super(deviceInfo, accountId);
        this.owners = owners;
    }

    public OwnerUpdateRequest(List<OwnerRoleAndStatus>owners) {
        this.owners = owners;
    }

    public OwnerUpdateRequest(Long accountId, List<OwnerRoleAndStatus>owners) {
        super(accountId);
        this.owners = owners;
    }

    public OwnerUpdateRequest(Long accountId, Long customerId, List<OwnerRoleAndStatus>owners) {
        super(accountId, customerId);
        this.owners = owners;
    }

    public OwnerUpdateRequest(DeviceInfo deviceInfo, Long accountId, Long customerId) {
        super(deviceInfo, accountId, customerId);
    }

    public OwnerUpdateRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public OwnerUpdateRequest(Long accountId) {
        super(accountId);
    }

    public OwnerUpdateRequest(Long accountId, Long customerId) {
        super(accountId, customerId);
    }

    /**
     * Returns false for a null or empty list, at the first owner that breaks a rule, or when no
     * owner is a mandated official. Every owner needs a preferredName and roles. Fiduciary owners
     * also need a type other than the NATURALPERSON text, plus a name and an idOrPassportNumber.
     * Non-fiduciary owners whose nationality is "South Africa" need a phone number and a country
     * code. Other non-fiduciary owners need a date of birth, a name and a surname.
     */
    public boolean minimumPopulated() {
        if(owners == null || owners.isEmpty()) return false;

        // Counted across the whole list and checked after the loop, so the official's position
        // does not matter. For example, owners with mandatedOffical true and null give a count of
        // 1 and pass, while null and false give 0 and fail.
        int mandatedOfficialsCount = 0;
        for(OwnerRoleAndStatus ownerRoleAndStatus : owners) {
            System.out.println(String.format("OwnerUpdateRequest id=%s preferredname=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getPreferredName()) );
            System.out.println(String.format("OwnerUpdateRequest id=%s name=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getName()) );
            System.out.println(String.format("OwnerUpdateRequest id=%s surnamename=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getSurname()) );
            System.out.println(String.format("OwnerUpdateRequest id=%s nationality=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getNationality()) );
            System.out.println(String.format("OwnerUpdateRequest id=%s fudiciary=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.isFudiciary()) );

            // This applies to every owner and is checked before the fiduciary branch, so a missing
            // preferredName fails regardless of the other fields.
            if(StringUtil.nullOrEmpty(ownerRoleAndStatus.getPreferredName())) {
                System.out.println(String.format("OwnerUpdateRequest id=%s invalid preferredname=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getPreferredName()) );
                return false; }

            if(ownerRoleAndStatus.isFudiciary()) {
                System.out.println("Owner is a fudiciary - checks accordingly");
                // Because || short-circuits, equals is reached only when nullOrEmpty returned
                // false for the type.
                if(StringUtil.nullOrEmpty(ownerRoleAndStatus.getFudiciaryType()) || ownerRoleAndStatus.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText())) {
                    System.out.println(String.format("OwnerUpdateRequest id=%s invalid Business Type=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getFudiciaryType()) );
                    return false;
                }

                if(StringUtil.nullOrEmpty(ownerRoleAndStatus.getName()))
                { System.out.println(String.format("OwnerUpdateRequest id=%s invalid Business name=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getName()) );
                    return false; }

                if(StringUtil.nullOrEmpty(ownerRoleAndStatus.getIdOrPassportNumber()))
                { System.out.println(String.format("OwnerUpdateRequest id=%s invalid Business registration name=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getIdOrPassportNumber()) );
                    return false; }

            } else {
                System.out.println("Owner is NOT a fudiciary - checks accordingly");
                // Putting the literal first means a null nationality does not throw and falls to
                // the else branch. The match is exact and case-sensitive, so "south africa" also
                // takes the else branch.
                if ("South Africa".equals(ownerRoleAndStatus.getNationality())) {

                    System.out.println("Owner is a South African - checks accordingly");
                    if (StringUtil.nullOrEmpty(ownerRoleAndStatus.getPhoneNumber()))
                    {System.out.println(String.format("OwnerUpdateRequest id=%s invalid phoneNumber=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getPhoneNumber()) );
                        return false; }

                    if (StringUtil.nullOrEmpty(ownerRoleAndStatus.getPhoneCountryCode()))
                    {System.out.println(String.format("OwnerUpdateRequest id=%s invalid phoneCountryCode=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getPhoneCountryCode()) );
                        return false; }

                }
                else {

                    System.out.println("Owner is NOT a South African - checks accordingly");
                    if (ownerRoleAndStatus.getDateOfBirth() == null)
                    {System.out.println(String.format("OwnerUpdateRequest id=%s invalid Date of birth=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getDateOfBirth()) );
                        return false; }

                    if (StringUtil.nullOrEmpty( ownerRoleAndStatus.getName()))
                    {System.out.println(String.format("OwnerUpdateRequest id=%s invalid Owner name=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getName()) );
                        return false; }

                    if (StringUtil.nullOrEmpty( ownerRoleAndStatus.getSurname()))
                    {System.out.println(String.format("OwnerUpdateRequest id=%s invalid Owner surname=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getSurname()) );
                        return false; }
                }
            }

            // BooleanUtils.isTrue counts only Boolean.TRUE; null and false add nothing.
            if(BooleanUtils.isTrue(ownerRoleAndStatus.getMandatedOffical()))
            {
                mandatedOfficialsCount++;
            }

            // Checked after the count, so an owner without roles fails the whole request even if
            // it was already counted as an official.
            if(StringUtil.nullOrEmpty(ownerRoleAndStatus.getRoles()))
            {System.out.println(String.format("OwnerUpdateRequest id=%s invalid roles=%s", ownerRoleAndStatus.getId(), ownerRoleAndStatus.getRoles()) );
                return false; }
        }

        //There must be at least one mandated official
        if(mandatedOfficialsCount < 1) {
            System.out.println(String.format("OwnerUpdateRequest has no mandated officials" ) );
            return false;
        }

        return true;
    }

    @Override
    public boolean valid() {
        // && short-circuits, so minimumPopulated and its printing run only when super.valid()
        // returns true.
        return super.valid() && minimumPopulated();
    }

    @Override
    public String toString() {
        // Embeds each owner's own toString through the list, followed by the parent's string.
        return "OwnerUpdateRequest{" +
                "owners=" + owners +
                "} " + super.toString();
    }
}
