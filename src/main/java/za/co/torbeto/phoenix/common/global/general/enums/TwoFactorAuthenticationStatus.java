/*
 * Lists the three states a two-factor authentication can be in.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum TwoFactorAuthenticationStatus {

	PENDING,
	APPROVED,
	REJECTED
}
