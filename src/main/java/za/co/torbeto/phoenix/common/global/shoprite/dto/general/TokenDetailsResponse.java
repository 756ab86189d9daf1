package za.co.torbeto.phoenix.common.global.shoprite.dto.general;

import java.io.Serializable;

/**
 * Details returned for a token enquiry.
 */
public class TokenDetailsResponse implements Serializable {
}
