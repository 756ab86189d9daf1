/*
 * Pairs the attributes of one pickup-points entry with its meta block; PargoNewResponse holds an
 * array of these entries.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.io.Serializable;

public class PargoNewData implements Serializable {
    private PargoNewAttributes attributes;
    private PargoNewMeta meta;

    public PargoNewData(PargoNewAttributes attributes, PargoNewMeta meta) {
        this.attributes = attributes;
        this.meta = meta;
    }

    public PargoNewData() {
    }

    public PargoNewAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(PargoNewAttributes attributes) {
        this.attributes = attributes;
    }

    public PargoNewMeta getMeta() {
        return meta;
    }

    public void setMeta(PargoNewMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        // Delegates to the attribute and meta objects' own toString, printing null for either part
        // that is unset.
        return "PargoNewData{" +
                "attributes=" + attributes +
                ", meta=" + meta +
                '}';
    }
}
