/*
 * Wraps a pickup-points reply as an array of PargoNewData entries, a meta block and a success
 * flag, added to the code and message that StandardResponse keeps. Three constructors cover a full
 * reply, an error-only reply, and a data-only reply that leaves the inherited fields to
 * StandardResponse's no-argument constructor.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.util.Arrays;

import za.co.torbeto.phoenix.common.global.courier.pargo.dto.order.PargoPostOrderMeta;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PargoNewResponse extends StandardResponse {
    private PargoNewData[] data;
    private PargoPostOrderMeta meta;
    /**
     * Kept apart from the inherited error code; as a primitive it defaults to false.
     */
    private boolean success;

    public PargoNewResponse() {
    }

    public PargoNewData[] getData() {
        return data;
    }

    public void setData(PargoNewData[] data) {
        this.data = data;
    }

    public PargoPostOrderMeta getMeta() {
        return meta;
    }

    public void setMeta(PargoPostOrderMeta meta) {
        this.meta = meta;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PargoNewResponse(ErrorCode code, String message, PargoNewData[] data, PargoPostOrderMeta meta, boolean success) {
        super(code, message);
        this.data = data;
        this.meta = meta;
        this.success = success;
    }

    /**
     * Leaves data and meta null and success false.
     */
    public PargoNewResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public PargoNewResponse(PargoNewData[] data, PargoPostOrderMeta meta, boolean success) {
        this.data = data;
        this.meta = meta;
        this.success = success;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each entry through its own toString, or null when the array is
        // unset.
        return "PargoNewResponse{" +
                "data=" + Arrays.toString(data) +
                ", meta=" + meta +
                ", success=" + success +
                "} " + super.toString();
    }
}
