/*
 * Describes a request to create a card from a Card object and an issueNewPan flag, on top of the
 * GenericAccountRequest fields, with Lombok-generated accessors and constructors.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CreateCardRequest extends GenericAccountRequest {

	private Card card;
	/**
	 * Boxed Boolean, so it may be null when the caller omits it.
	 */
	private Boolean issueNewPan; 

	/**
	 * Returns exactly what the parent's check returns; card and issueNewPan take no part in
	 * validity here.
	 */
	@Override
	public boolean valid() {

		// Validation is delegated to the parent request.

		return super.valid();
	}

}
