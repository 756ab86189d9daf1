/*
 * Request carrying the outcome of a two-factor check, with Lombok generating accessors and
 * constructors on top of the standard request fields.
 */
package za.co.torbeto.phoenix.common.global.authentication.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class PostTwoFactorAuthenticationResultRequest extends StandardRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so null (no answer given) is distinct from false.
	 */
	private Boolean approved;
	private String reason;
}
