/*
 * Pairs a card PAN with an action on that card as two strings, built either with the Lombok
 * builder or with the no-argument constructor and setters.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder(builderMethodName = "builder", buildMethodName = "build")
@Getter
public class CardDetails implements Serializable {

    private static final long serialVersionUID = -779303761848036760L;
    private String cardPan;
    private String cardAction;

}
