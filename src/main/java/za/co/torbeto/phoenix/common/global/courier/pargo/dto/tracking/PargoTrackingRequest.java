/*
 * Joins a tracking meta block with a PargoTrackingData part to form one tracking request. The meta
 * side carries the webhook request reference. Both parts are stored as given and start null when
 * the request is built empty.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.tracking;

import java.io.Serializable;

public class PargoTrackingRequest implements Serializable {
    private PargoTrackingMeta meta;
    private PargoTrackingData data;

    public PargoTrackingRequest(PargoTrackingMeta meta, PargoTrackingData data) {
        this.meta = meta;
        this.data = data;
    }

    public PargoTrackingRequest() {
    }

    public PargoTrackingMeta getMeta() {
        return meta;
    }

    public void setMeta(PargoTrackingMeta meta) {
        this.meta = meta;
    }

    public PargoTrackingData getData() {
        return data;
    }

    public void setData(PargoTrackingData data) {
        this.data = data;
    }
}
