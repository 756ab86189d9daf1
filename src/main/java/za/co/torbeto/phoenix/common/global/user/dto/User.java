package za.co.torbeto.phoenix.common.global.user.dto;

import java.io.Serializable;

/**
 * The user who made a posting transaction.
 */
public class User implements Serializable {
}
