package za.co.torbeto.phoenix.common.global.interest.dto;

import java.io.Serializable;

/**
 * Interest details of one account.
 */
public class InterestDetails implements Serializable {
}
