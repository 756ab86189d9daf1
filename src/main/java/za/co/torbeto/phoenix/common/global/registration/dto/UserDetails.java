/*
 * Holds a person's identity and address details with two flag strings and an error message; Lombok
 * generates the accessors, equality, toString and both constructors, the all-arguments one taking
 * the fields in declaration order.
 */
package za.co.torbeto.phoenix.common.global.registration.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.account.dto.Address;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserDetails implements Serializable {

    private String idNumber;
    private String surname;
    private String firstName;
    private String middleName;
    private String salutation;
    private String nationality;
    private List<Address> addresses;
    private String deceasedFlag;
    private String verifiedFlag;
    private String errorMessage;
}
