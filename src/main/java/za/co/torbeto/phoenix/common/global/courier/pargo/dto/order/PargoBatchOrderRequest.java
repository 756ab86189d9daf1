/*
 * Batch order request body holding a list of order entries. Lombok generates the constructors,
 * accessors, equals and hashCode.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderRequest implements Serializable {

    private List<PargoOrderData> data;

}
