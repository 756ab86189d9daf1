package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.io.Serializable;

/**
 * A Pargo pickup point.
 */
public class PargoPickupPoint implements Serializable {
}
