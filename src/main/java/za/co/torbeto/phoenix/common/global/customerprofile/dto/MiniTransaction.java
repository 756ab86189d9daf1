package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A short transaction line shown on an account tile. plus marks money in.
 */
@Data
@NoArgsConstructor
public class MiniTransaction implements Serializable {

    private Date date;
    private String description;
    private BigDecimal amount;
    private boolean plus;

    public MiniTransaction(Date date, String description, BigDecimal amount) {
        this.date = date;
        this.description = description;
        this.amount = amount;
    }
}
