package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

/**
 * The consignee of a posted Pargo order.
 */
public class PargoPostOrderCosignee implements Serializable {
}
