/*
 * Carries the request reference sent as metadata with a posted order, set through the constructor
 * or the setter.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

public class PargoPostOrderMeta implements Serializable {
    private String requestReference;

    public PargoPostOrderMeta(String requestReference) {
        this.requestReference = requestReference;
    }

    public PargoPostOrderMeta() {
    }

    public String getRequestReference() {
        return requestReference;
    }

    public void setRequestReference(String requestReference) {
        this.requestReference = requestReference;
    }

    @Override
    public String toString() {
        // Quotes the reference, so a null reference prints as requestReference='null'.
        return "PargoPostOrderMeta{" +
                "requestReference='" + requestReference + '\'' +
                '}';
    }
}
