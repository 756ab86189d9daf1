package za.co.torbeto.phoenix.common.global.account.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A staff member supporting an account, as sent when adding an account or a business.
 */
@Data
@NoArgsConstructor
public class SupportStaff implements Serializable {

    private String name;
    private String phoneCountryCode;
    private String phoneNumber;
    private String staffType;
    private boolean active;
}
