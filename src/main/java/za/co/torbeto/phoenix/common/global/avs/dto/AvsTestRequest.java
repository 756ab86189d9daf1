/*
 * Holds the account and holder details of a test verification case. The values are set through
 * Lombok setters or the all-args constructor and read through the hand-written getters. getToken
 * derives a token from the current values by passing the whole object to AvsUtil.constructToken.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.util.AvsUtil;

/**
 * Test AvsRequest
 */
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AvsTestRequest implements Serializable {


    /**
     * The wrapper Long fields may be null after the no-args constructor, while the boolean flags
     * default to false.
     */
    private Long accountNumber;

    private boolean active;

    private Long accountType;

    private String identityNumber;

    private String initials;

    private String name;

    private String phoneNumber;

    private String email;

    private boolean debitable;

    private boolean creditable;

    private boolean old;

    public Long getAccountNumber() {
        return accountNumber;
    }

    public boolean isActive() {
        return active;
    }

    public Long getAccountType() {
        return accountType;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getInitials() {
        return initials;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isDebitable() {
        return debitable;
    }

    public boolean isCreditable() {
        return creditable;
    }

    public boolean isOld() {
        return old;
    }


    /**
     * Computed anew on each call, so it reflects later setter changes; JsonIgnore keeps it out of
     * JSON output.
     */
    @JsonIgnore
    public String getToken(){
        return AvsUtil.constructToken(this);
    }

    private static final long serialVersionUID = -1348669592504131969L;
}
