/*
 * Carries the screened person's names, ID number, nationality and address. Lombok generates the
 * accessors, and equals, hashCode and toString include the inherited GenericUserRequest fields.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * The person details a registration has screened against the LexisNexis watch lists.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LexisNexisRequest extends GenericUserRequest {

    private String firstName;
    private String lastName;
    private String idNumber;
    private String nationality;
    private Address address;
}
