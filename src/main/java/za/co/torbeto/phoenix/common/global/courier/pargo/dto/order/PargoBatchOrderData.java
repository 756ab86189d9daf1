/*
 * One entry of a batch order response: a type, a version and order attributes. Lombok generates
 * the constructors, accessors, equals, hashCode and toString.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderData implements Serializable {

    private String type;
    private int version;
    private PargoOrderAttributes attributes;

}
