/*
 * Response holding a success flag, a meta object and an array of pickup locations, plus the error
 * code and message kept by StandardResponse. Constructors without an error code run the parent's
 * no-argument constructor implicitly.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto;

import java.util.Arrays;

import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints.PargoMeta;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PargoGetPickupPointResponse extends StandardResponse {

    private boolean success;
    private PargoMeta meta;
    private PargoPickupLocation[] data;

    public PargoGetPickupPointResponse() {}

    public PargoGetPickupPointResponse(boolean success, PargoMeta meta, PargoPickupLocation[] data) {
        this.success = success;
        this.meta = meta;
        this.data = data;
    }

    /**
     * Fills the parent's error code and message along with the payload. The success flag is a
     * separate field and is not derived from the error code, so the caller must keep the two
     * consistent.
     */
    public PargoGetPickupPointResponse(ErrorCode errorCode, String message, boolean success, PargoMeta meta, PargoPickupLocation[] data) {
        super(errorCode, message);
        this.success = success;
        this.meta = meta;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PargoMeta getMeta() {
        return meta;
    }

    public void setMeta(PargoMeta meta) {
        this.meta = meta;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to its elements shows in this
     * response.
     */
    public PargoPickupLocation[] getData() {
        return data;
    }

    public void setData(PargoPickupLocation[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each location and gives "null" for an unset array. Plain
        // concatenation would print only the array's identity.
        return "PargoGetPickupPointResponse{success=" + success + ", meta=" + meta + ", data=" + Arrays.toString(data)
                + "} " + super.toString();
    }

}
