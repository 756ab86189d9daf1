/*
 * Carries a list of support staff entries for an account, on top of GenericAccountRequest's
 * device, account and customer identifiers. minimumPopulated checks that every entry has its
 * required fields and that no phone number repeats. The constructors only forward identifiers to
 * the superclass and store the list, and none of them validates it.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

public class SupportStaffUpdateRequest extends GenericAccountRequest {

    private static final long serialVersionUID = -1566027468853299231L;

    private List<AccountStaffAndStatus> supportStaffList;

    public SupportStaffUpdateRequest(DeviceInfo deviceInfo, Long accountId, Long customerId,
            List<AccountStaffAndStatus> supportStaffList) {
        super(deviceInfo, accountId, customerId);
        this.supportStaffList = supportStaffList;
    }

    public SupportStaffUpdateRequest(DeviceInfo deviceInfo, Long accountId, List<AccountStaffAndStatus> supportStaffList) {
        super(deviceInfo, accountId);
        this.supportStaffList = supportStaffList;
    }

    public SupportStaffUpdateRequest(List<AccountStaffAndStatus> supportStaffList) {
        this.supportStaffList = supportStaffList;
    }

    public SupportStaffUpdateRequest(Long accountId, List<AccountStaffAndStatus> supportStaffList) {
        super(accountId);
        this.supportStaffList = supportStaffList;
    }

    public SupportStaffUpdateRequest(Long accountId, Long customerId, List<AccountStaffAndStatus> supportStaffList) {
        super(accountId, customerId);
        this.supportStaffList = supportStaffList;
    }

    /**
     * The constructors without a list leave supportStaffList null, and minimumPopulated then
     * throws NullPointerException from its for-each, so set the list first.
     */
    public SupportStaffUpdateRequest(DeviceInfo deviceInfo, Long accountId, Long customerId) {
        super(deviceInfo, accountId, customerId);
    }

    public SupportStaffUpdateRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public SupportStaffUpdateRequest() {
        super();
    }

    public SupportStaffUpdateRequest(Long accountId) {
        super(accountId);
    }

    public SupportStaffUpdateRequest(Long accountId, Long customerId) {
        super(accountId, customerId);
    }

    public List<AccountStaffAndStatus> getSupportStaffList() {

        return this.supportStaffList;
    }

    /**
     * Returns false at the first entry that fails, checking id, staffType, phoneCountryCode and
     * phoneNumber in that order and then looking for a repeated number; an empty list returns
     * true.
     */
    public boolean minimumPopulated() {
        // Keyed by phone number alone, so the country code plays no part: entries with country
        // codes 27 and 44 but the same number 821234567 count as duplicates.
        Map<String, String> phoneNumberListForDuplicity = new HashMap<>();
        for (AccountStaffAndStatus staffAndStatus : this.supportStaffList) {

            if (staffAndStatus.getId() == null) {
                return false;
            }
            if (StringUtil.nullOrEmpty(staffAndStatus.getStaffType())) {
                return false;
            }
            if (StringUtil.nullOrEmpty(staffAndStatus.getPhoneCountryCode())) {
                return false;
            }
            if (StringUtil.nullOrEmpty(staffAndStatus.getPhoneNumber())) {
                return false;
            }
            // A null result from get means this number has not been seen yet; the number is stored
            // as both key and value.
            if (phoneNumberListForDuplicity.get(staffAndStatus.getPhoneNumber()) == null) {
                phoneNumberListForDuplicity.put(staffAndStatus.getPhoneNumber(), staffAndStatus.getPhoneNumber());
            } else {
                // Logs the account id and the repeated number to standard error before rejecting;
                // this is the only failure that is reported, and the other checks return false
                // silently.
                System.err.println(String.format(
                        "SupportStaffUpdateRequest.minimumPopulated DUPLICATE Phone for accountId=%s, phoneNumber=%s",
                        this.getAccountId(), staffAndStatus.getPhoneNumber()));
                return false;
            }
        }
        return true;
    }

    public void setSupportStaffList(List<AccountStaffAndStatus> supportStaffList) {
        this.supportStaffList = supportStaffList;
    }

    @Override
    public String toString() {
        return "SupportStaffUpdateRequest{" +
                "supportStaffList=" + supportStaffList +
                "} " + super.toString();
    }
}
