package za.co.torbeto.phoenix.common.global.eft.enums;

/**
 * Direction of an EFT service: incoming or outgoing.
 */
public enum EftDirection {
    IN,
    OUT
}
