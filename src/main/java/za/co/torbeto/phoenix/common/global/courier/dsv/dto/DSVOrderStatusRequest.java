/*
 * Wraps one DSVOrderStatusData payload in a serializable data field.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.dto;

import java.io.Serializable;

public class DSVOrderStatusRequest implements Serializable {
    private DSVOrderStatusData data;

    public DSVOrderStatusRequest(DSVOrderStatusData data) {
        this.data = data;
    }

    /**
     * Leaves data null until setData is called.
     */
    public DSVOrderStatusRequest() {
    }

    public DSVOrderStatusData getData() {
        return data;
    }

    public void setData(DSVOrderStatusData data) {
        this.data = data;
    }
}
