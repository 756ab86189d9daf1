/*
 * Holds the details of a purchased item, such as product, provider, cell, meter and token values,
 * with Lombok getters, setters, both constructors and a builder.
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
public class BuyItemDetails implements Serializable {

    private static final long serialVersionUID = -7350073290684987356L;
    private String buyItemName;
    private String productName;
    private String productType;
    private String provider;
    private String cellNumber;
    private String meterNumber;
    private String tokenNumber;
    /**
     * Stored as text, so nothing here parses or checks it as a number.
     */
    private String numOfKwh;
}
