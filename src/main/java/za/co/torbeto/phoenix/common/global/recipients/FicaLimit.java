/*
 * Holds a limit's active flag and the amounts used and available, with both amounts written to
 * JSON through CustomBigDecimalSerializer. Nothing links used to available, so used 500 with
 * available 200 is stored as given.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalSerializer;

public class FicaLimit implements Serializable {

    private static final long serialVersionUID = 1761095864340034604L;
    private boolean limitActive;

    /**
     * The custom serializer applies only when Jackson writes JSON; Java serialization through
     * Serializable does not use it.
     */
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    private BigDecimal used;

    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    private BigDecimal available;

    public void setAvailable(BigDecimal available) {
        this.available = available;
    }

    public void setLimitActive(boolean limitActive) {
        this.limitActive = limitActive;
    }

    public void setUsed(BigDecimal used) {
        this.used = used;
    }

    public FicaLimit(boolean limitActive, BigDecimal used, BigDecimal available) {
        this.limitActive = limitActive;
        this.used = used;
        this.available = available;
    }

    public boolean isLimitActive() {
        return limitActive;
    }

    public BigDecimal getUsed() {
        return used;
    }

    public BigDecimal getAvailable() {
        return available;
    }

    /**
     * Defaults to an inactive limit with both amounts BigDecimal.ZERO rather than null, so readers
     * of a fresh instance get numbers; the setters and the three-argument constructor can still
     * store null.
     */
    public FicaLimit() {
        this.limitActive = false;
        this.used = BigDecimal.ZERO;
        this.available = BigDecimal.ZERO;
    }

    @Override
    public String toString() {
        return "FicaLimit{" +
                "limitActive=" + limitActive +
                ", used=" + used +
                ", available=" + available +
                '}';
    }
}
