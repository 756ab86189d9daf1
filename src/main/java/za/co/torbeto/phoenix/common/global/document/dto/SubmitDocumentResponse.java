package za.co.torbeto.phoenix.common.global.document.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

/**
 * Result of submitting documents, with a message for the user.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SubmitDocumentResponse extends StandardResponse {

    private String message;
}
