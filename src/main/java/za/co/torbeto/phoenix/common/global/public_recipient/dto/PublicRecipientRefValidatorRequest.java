/*
 * Request that names a public recipient and a reference to check against it, and carries the user
 * fields it inherits from GenericUserRequest. valid() accepts it only when the base checks pass,
 * the reference is not blank, and the recipient id is present and not zero.
 */
package za.co.torbeto.phoenix.common.global.public_recipient.dto;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Data
public class PublicRecipientRefValidatorRequest extends GenericUserRequest {

    private Long publicRecipientId;

    private String reference;

    private RecipientType recipientType;

    @Override
    public boolean valid() {
        if (!super.valid()) {
            return false;
        }

        if (StringUtils.isBlank(reference)){
            return false;
        }

        if (Objects.isNull(publicRecipientId)){
            return false;
        }

        // The null check above must come first, because comparing a null Long with 0 unboxes it
        // and throws; negative ids still pass.
        if (publicRecipientId == 0){
            return false;
        }

        return true;
    }
}
