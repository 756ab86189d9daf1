/*
 * Lombok generates accessors, a no-argument constructor, and equals, hashCode and toString that
 * include the GenericUserRequest fields. All fields start null and carry no checks.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Registers a child under a parent customer, with the child's identity document.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AddChildRequest extends GenericUserRequest {

    /**
     * A boxed Long, so it stays null until it is set, unlike a primitive.
     */
    private Long parentCustomerId;
    private String title;
    private String name;
    private String surname;
    private String idNumber;
    private String passportNumber;
    private Date passportExpiryDate;
    private String nationality;
    private List<RegistrationDocuments> registrationDocuments;
}
