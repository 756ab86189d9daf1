package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.io.Serializable;

/**
 * Attributes of a Pargo pickup point.
 */
public class PargoNewAttributes implements Serializable {
}
