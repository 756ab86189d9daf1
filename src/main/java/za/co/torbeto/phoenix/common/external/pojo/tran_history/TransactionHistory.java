/*
 * Carries one transaction history entry as a mutable value object. Lombok generates getters,
 * setters and a builder, but the all-arguments constructor is package-private, so code outside
 * this package creates instances through builder().
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.util.CustomDateSerializer;

@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(buildMethodName = "build")
@Getter
public class TransactionHistory implements Serializable {

    private BigInteger id;
    private String description;
    private BigDecimal amount;
    private BigDecimal fee;
    private String lineOne;
    private String lineTwo;
    private String lineThree;
    private String dateAndAdditional;
    private String feeAndAuth;
    private String type;
    private boolean authChain;
    /**
     * Jackson writes this date through CustomDateSerializer instead of its default date handling,
     * while the other fields use default serialization.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    private Date createdDate;
    private Integer numberOfAttachments;
    private Long accountId;
    private String source;
    private String comments;
    private BigInteger contraTranId;

    /**
     * Written by hand rather than generated by Lombok. String fields are wrapped in single quotes,
     * so a null description prints as 'null' inside quotes, while numeric and boolean fields print
     * bare.
     */
    @Override
    public String toString() {
        return "TransactionHistory{id=" + id + ", description='" + description + "', amount=" + amount + ", fee=" + fee
                + ", lineOne='" + lineOne + "', lineTwo='" + lineTwo + "', lineThree='" + lineThree
                + "', dateAndAdditional='" + dateAndAdditional + "', feeAndAuth='" + feeAndAuth + "', type='" + type
                + "', authChain=" + authChain + ", createdDate=" + createdDate + ", numberOfAttachments="
                + numberOfAttachments + ", accountId=" + accountId + ", source='" + source + "', comments='" + comments
                + "', contraTranId=" + contraTranId + "}";
    }

}
