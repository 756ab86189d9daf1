package za.co.torbeto.phoenix.common.global.courier.dsv.dto;

import java.io.Serializable;

/**
 * Status data of a DSV order.
 */
public class DSVOrderStatusData implements Serializable {
}
