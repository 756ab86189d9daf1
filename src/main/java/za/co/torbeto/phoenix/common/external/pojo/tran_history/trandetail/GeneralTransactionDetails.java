/*
 * Summarises a transaction by type, legal entity, tile name, first line, amount and auth-chain
 * flag. Unlike its sibling detail classes it has no builder, so callers use the constructors and
 * setters.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalSerializer;

@Setter
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class GeneralTransactionDetails implements Serializable {

    private static final long serialVersionUID = -9188785849701916254L;
    private String transactionTypeName;
    private String legalEntityName;
    private String tileName;
    private String transactionLineOne;
    /**
     * Jackson writes the amount through CustomBigDecimalSerializer instead of its default
     * BigDecimal output.
     */
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    private BigDecimal amount;
    private boolean authChain;

}
