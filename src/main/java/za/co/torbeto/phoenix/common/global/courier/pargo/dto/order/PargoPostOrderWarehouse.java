package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

/**
 * The warehouse a posted Pargo order leaves from.
 */
public class PargoPostOrderWarehouse implements Serializable {
}
