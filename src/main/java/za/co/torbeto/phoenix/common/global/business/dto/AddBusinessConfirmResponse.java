package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

/**
 * Result of confirming a new business: the new account, the email addresses the confirmation went
 * to and the documents still required.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AddBusinessConfirmResponse extends StandardResponse {

    private Long accountId;
    private List<String> emailAddresses;
    private List<String> documentList;
}
