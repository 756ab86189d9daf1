package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

/**
 * The return address of a posted Pargo order.
 */
public class PargoPostOrderReturnAddress implements Serializable {
}
