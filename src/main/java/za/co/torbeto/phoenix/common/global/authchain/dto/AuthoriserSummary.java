/*
 * Serializable summary of one authoriser: their name, the amount, whether they authorised, and
 * when.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class AuthoriserSummary implements Serializable {

    private static final long serialVersionUID = 1702846242697390967L;
    /**
     * Getters are set on each field. Lombok names the boolean getter isAuthorised, and the
     * all-args constructor takes the fields in declaration order.
     */
    @Getter
    private String name;
    @Getter
    private BigDecimal amount;
    @Getter
    private boolean authorised;
    @Getter
    private Date authorisedDate;
}
