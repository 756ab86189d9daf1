/*
 * Response to adding authorisers, carrying the outcome code and message plus the resulting
 * authoriser list.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class AddAuthoriserResponse extends StandardResponse {

	private List<Authoriser> authorisers;

	/**
	 * Only constructor, so every instance starts with an error code and message and a null list
	 * until setAuthorisers is called.
	 */
	public AddAuthoriserResponse(ErrorCode errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}

	public List<Authoriser> getAuthorisers() {
		return authorisers;
	}

	public void setAuthorisers(List<Authoriser> authorisers) {
		this.authorisers = authorisers;
	}

	/**
	 * Appends the parent's text after the list so outcome fields appear in logs too.
	 */
	@Override
	public String toString() {
		return "AddAuthoriserResponse{" +
				"authorisers=" + CollectionsUtil.toString(authorisers) +
				"} " + super.toString();
	}
}
