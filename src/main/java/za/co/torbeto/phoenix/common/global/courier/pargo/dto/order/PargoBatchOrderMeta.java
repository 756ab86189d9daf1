/*
 * Batch order response metadata, pairing a batch reference with the request's reference string.
 * Lombok supplies constructors and accessors.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderMeta implements Serializable {

    private PargoBatchOrderReference batch;
    private String requestReference;

}
