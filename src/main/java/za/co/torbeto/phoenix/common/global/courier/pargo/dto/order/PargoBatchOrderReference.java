/*
 * Batch reference inside the response metadata: the reference string and its creation time, which
 * is kept as a string.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderReference implements Serializable {

    private String reference;
    private String createdAt;

}
