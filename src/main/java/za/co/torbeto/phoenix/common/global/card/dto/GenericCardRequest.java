package za.co.torbeto.phoenix.common.global.card.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

/**
 * A request about one card of an account, such as activating or cancelling it.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GenericCardRequest extends GenericAccountRequest {

    private Long cardId;
}
