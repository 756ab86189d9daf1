/*
 * Request for an account's authorisation levels, adding an account id to the inherited account
 * fields.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class GetAuthLevelsRequest extends GenericAccountRequest {

    /**
     * Boxed, so an absent id stays null.
     */
    private Long accountId;
}
