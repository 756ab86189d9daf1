package za.co.talderex.priviro.types;

import java.io.Serializable;

/** An address confirmed for a licence holder; kept in TypeOfLicense's address list. */
public class TypeOfVerifiedAddress implements Serializable {
}
