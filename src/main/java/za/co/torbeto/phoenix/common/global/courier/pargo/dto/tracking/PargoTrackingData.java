package za.co.torbeto.phoenix.common.global.courier.pargo.dto.tracking;

import java.io.Serializable;

/**
 * Tracking data of a Pargo order.
 */
public class PargoTrackingData implements Serializable {
}
