/*
 * Request that carries a list of authorisers plus GenericAccountRequest's device, user and account
 * ids, with one constructor for each combination of those. valid() requires the superclass checks
 * first and then minimumPopulated, which checks every authoriser in the list.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.BigDecimalUtil;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

public class AuthoriserUpdateRequest extends GenericAccountRequest {
    private static final long serialVersionUID = 8766872350081373472L;

    private List<Authoriser> authorisers;

    public void setAuthorisers(List<Authoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public AuthoriserUpdateRequest() {
    }

    public List<Authoriser> getAuthorisers() {
        return authorisers;
    }

    public AuthoriserUpdateRequest(DeviceInfo deviceInfo, Long userId, Long accountId, List<Authoriser> authorisers) {
        super(deviceInfo, userId, accountId);
        this.authorisers = authorisers;
    }

    public AuthoriserUpdateRequest(DeviceInfo deviceInfo, Long userId, List<Authoriser> authorisers) {
        super(deviceInfo, userId);
        this.authorisers = authorisers;
    }

    /**
     * Uses the superclass no-arg constructor implicitly, so device, user and account stay unset.
     */
    public AuthoriserUpdateRequest(List<Authoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public AuthoriserUpdateRequest(Long userId, List<Authoriser> authorisers) {
        super(userId);
        this.authorisers = authorisers;
    }

    public AuthoriserUpdateRequest(Long userId, Long accountId, List<Authoriser> authorisers) {
        super(userId, accountId);
        this.authorisers = authorisers;
    }

    public AuthoriserUpdateRequest(DeviceInfo deviceInfo, Long userId, Long accountId) {
        super(deviceInfo, userId, accountId);
    }

    public AuthoriserUpdateRequest(DeviceInfo deviceInfo, Long userId) {
        super(deviceInfo, userId);
    }

    public AuthoriserUpdateRequest(Long userId) {
        super(userId);
    }

    public AuthoriserUpdateRequest(Long userId, Long accountId) {
        super(userId, accountId);
    }

    /**
     * A null list fails, while an empty list passes because the loop never runs. Each entry needs
     * a non-null id. An id whose signum is zero also needs a phone country code, phone number and
     * name, none of which StringUtil.nullOrEmpty flags, plus a non-null amount that
     * BigDecimalUtil.isNegative does not flag. A non-zero id passes with no other field checked.
     * For example, id 5 with every other field null passes, but id 0 with a null amount fails. A
     * null entry throws NullPointerException at getId.
     */
    public boolean minimumPopulated() {
        if (authorisers == null) {
            return false;
        }
        for (Authoriser auth : authorisers) {
            if (auth.getId() == null) {
                return false;
            } else if (auth.getId().signum() == 0 && (StringUtil.nullOrEmpty(auth.getPhoneCountryCode()) || StringUtil.nullOrEmpty(auth.getPhoneNumber()) || StringUtil.nullOrEmpty(auth.getName()) || auth.getAuthAmount() == null || BigDecimalUtil.isNegative(auth.getAuthAmount()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean valid() {
        return super.valid() && minimumPopulated();
    }

    @Override
    public String toString() {
        return "AuthoriserUpdateRequest{" +
                "authorisers=" + authorisers +
                "} " + super.toString();
    }
}
