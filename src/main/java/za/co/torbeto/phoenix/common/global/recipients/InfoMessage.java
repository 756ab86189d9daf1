/*
 * Holds one Java-serializable message record: a text tied to a form id and ordered by a sequence
 * number, filled either by the three-argument constructor or by the no-arg constructor followed by
 * the setters.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;

public class InfoMessage implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1324455938808120981L;

    private int sequence;
    private String formId;
    private String message;

    public void setFormId( String formId ) {
        this.formId = formId;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public void setSequence( int sequence ) {
        this.sequence = sequence;
    }

    public InfoMessage( int sequence, String formId, String message ) {
        this.sequence = sequence;
        this.formId = formId;
        this.message = message;
    }

    public InfoMessage() {
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getFormId() {
        return this.formId;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        // Quotes formId and message but not the numeric sequence; a null string prints as null.
        return "InfoMessage{" +
                "sequence=" + sequence +
                ", formId='" + formId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

}
