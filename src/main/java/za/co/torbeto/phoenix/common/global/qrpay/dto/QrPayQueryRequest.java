/*
 * Asks for the QR-pay details of one account, optionally with image bytes, on top of the user
 * fields of GenericUserRequest.
 */
package za.co.torbeto.phoenix.common.global.qrpay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QrPayQueryRequest extends GenericUserRequest {

	private long accountId;
	private boolean includeImageBytes;

	public QrPayQueryRequest () {
	}

	public QrPayQueryRequest (long accountId, boolean includeImageBytes) {
	this.accountId = accountId;
	this.includeImageBytes = includeImageBytes;
	}


	@Override
    public boolean valid() {
            // A zero or negative accountId fails at once: accountId 0 returns false without
            // running the inherited checks.
            if (accountId <= 0) return false;
		return super.valid();
    }
}
