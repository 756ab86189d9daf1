/*
 * Carries the result of a buy on top of StandardResponse's error code and message: order
 * references, product and provider names, amount, token, units, slip and the stamp values. The
 * only constructor takes the error code and message and passes them to the superclass. Each
 * instance therefore starts with an outcome set and every buy field null until a setter fills it.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class BuyResponse extends StandardResponse {
        /**
         * The stamp values are boxed Longs, so null means not set rather than zero.
         */
        private Long stampRotation;
        private Long stampTimestamp;
        private String vpsOrderReference;
        private String bzOrderReference;
        private String productItemName;
        private String productName;
        private String provider;
        private BigDecimal amount;
        /**
         * The deprecation is on the field only: its getter and setter carry no marker, and
         * toString still prints it.
         */
        @Deprecated private String vpsErrorReason;
        private String token;
        private String units;
        private String slip;
        private String productCode;

        /**
         * Declaring this constructor removes the implicit no-arg one, so an instance cannot be
         * created without an error code and message.
         */
        public BuyResponse(ErrorCode errorCode, String message) {
            super(errorCode, message);
        }


    public Long getStampRotation() {
        return stampRotation;
    }

    public void setStampRotation(Long stampRotation) {
        this.stampRotation = stampRotation;
    }

    public Long getStampTimestamp() {
        return stampTimestamp;
    }

    public void setStampTimestamp(Long stampTimestamp) {
        this.stampTimestamp = stampTimestamp;
    }

    public String getVpsOrderReference() {
        return vpsOrderReference;
    }

    public void setVpsOrderReference(String vpsOrderReference) {
        this.vpsOrderReference = vpsOrderReference;
    }

    public String getBzOrderReference() {
        return bzOrderReference;
    }

    public void setBzOrderReference(String bzOrderReference) {
        this.bzOrderReference = bzOrderReference;
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getSlip() {
        return slip;
    }

    public void setSlip(String slip) {
        this.slip = slip;
    }

    public String getProductItemName() {
        return productItemName;
    }

    public void setProductItemName(String productItemName) {
        this.productItemName = productItemName;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getVpsErrorReason() {
        return vpsErrorReason;
    }

    public void setVpsErrorReason(String vpsErrorReason) {
        this.vpsErrorReason = vpsErrorReason;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Prints the buy fields in declaration order, quoting the strings, but leaves out productCode
     * and anything held by StandardResponse; token and slip are printed verbatim.
     */
    @Override
    public String toString() {
        return "BuyResponse{" +
                "stampRotation=" + stampRotation +
                ", stampTimestamp=" + stampTimestamp +
                ", vpsOrderReference='" + vpsOrderReference + '\'' +
                ", bzOrderReference='" + bzOrderReference + '\'' +
                ", productItemName='" + productItemName + '\'' +
                ", productName='" + productName + '\'' +
                ", provider='" + provider + '\'' +
                ", amount=" + amount +
                ", vpsErrorReason='" + vpsErrorReason + '\'' +
                ", token='" + token + '\'' +
                ", units='" + units + '\'' +
                ", slip='" + slip + '\'' +
                '}';
    }
}
