package za.co.torbeto.phoenix.common.global.customer.dto;

import java.io.Serializable;

/**
 * The customer a posting transaction belongs to.
 */
public class Customer implements Serializable {
}
