/*
 * Mutable serializable pair that keeps a MessageRoutingCode and a SAMOSRecCode together as one
 * value. The two-argument constructor fills both at once, and the setters replace either one
 * independently.
 */
package za.co.torbeto.phoenix.common.global.swift.dto;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.swift.enums.MessageRoutingCode;
import za.co.torbeto.phoenix.common.global.swift.enums.SAMOSRecCode;

public class MRTAndRecCode implements Serializable {
    private MessageRoutingCode messageRoutingCode;
    private SAMOSRecCode samosRecCode;

    public MRTAndRecCode(MessageRoutingCode messageRoutingCode, SAMOSRecCode samosRecCode) {
        this.messageRoutingCode = messageRoutingCode;
        this.samosRecCode = samosRecCode;
    }

    /**
     * Leaves both codes null; callers must use the setters before the getters return anything.
     */
    public MRTAndRecCode() {
    }

    public MessageRoutingCode getMessageRoutingCode() {
        return messageRoutingCode;
    }

    public void setMessageRoutingCode(MessageRoutingCode messageRoutingCode) {
        this.messageRoutingCode = messageRoutingCode;
    }

    public SAMOSRecCode getSamosRecCode() {
        return samosRecCode;
    }

    public void setSamosRecCode(SAMOSRecCode samosRecCode) {
        this.samosRecCode = samosRecCode;
    }
}
