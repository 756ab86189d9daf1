/*
 * Carries the webhook request reference sent as the meta block of a tracking request.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.tracking;

import java.io.Serializable;

public class PargoTrackingMeta implements Serializable {
    private String webhookRequestReference;

    public PargoTrackingMeta(String webhookRequestReference) {
        this.webhookRequestReference = webhookRequestReference;
    }

    /**
     * Leaves the reference null until it is set.
     */
    public PargoTrackingMeta() {
    }

    public String getWebhookRequestReference() {
        return webhookRequestReference;
    }

    public void setWebhookRequestReference(String webhookRequestReference) {
        this.webhookRequestReference = webhookRequestReference;
    }
}
