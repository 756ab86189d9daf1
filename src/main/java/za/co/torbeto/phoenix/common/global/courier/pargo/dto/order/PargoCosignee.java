package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

/**
 * The consignee of a Pargo order.
 */
public class PargoCosignee implements Serializable {
}
