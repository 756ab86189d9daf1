/*
 * Lists the kinds of incident a callout can raise, each constant carrying a readable label set
 * through the Lombok-generated constructor.
 */
package za.co.torbeto.phoenix.common.global.callout.enums;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum IncidentType {
    BATCH("Batch incident"),
    ONLINE("Online transaction incident"),
    FILE_TRANSFER("File transfer incident"),
    EFT("EFT Incident"),
    SETTLEMENT_ADVICE("SETTLEMENT_ADVICE"),
    THIRD_PARTY("Third Party"),
    SWIFT("Swift"),
	LEXIS_NEXIS("LEXIS_NEXIS");

	/**
	 * Filled from each constant's argument.
	 */
	private String text;
}
