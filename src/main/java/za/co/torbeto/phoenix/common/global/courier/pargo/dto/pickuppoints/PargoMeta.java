package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.io.Serializable;

/**
 * Meta data of a Pargo pickup point reply.
 */
public class PargoMeta implements Serializable {
}
