package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BatchOrderResponse is a object that models the order response from Pargo.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderResponse implements Serializable {

    private PargoBatchOrderMeta meta;
    private List<PargoBatchOrderData> data;
    private List<PargoBatchOrderError> errors;

    /**
     * A Boolean so that a missing value stays null and is kept apart from false.
     */
    private Boolean success;
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int statusCode;

}
