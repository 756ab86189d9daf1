package za.co.torbeto.phoenix.common.global.shoprite.dto.general;

import java.io.Serializable;

/**
 * Details of a token enquiry.
 */
public class TokenDetails implements Serializable {
}
