/*
 * Pairs a type string with its attributes; Lombok generates the accessors, equals, hashCode,
 * toString and both constructors.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PargoOrderData {
    private String type;
    private PargoAttributes attributes;
}
