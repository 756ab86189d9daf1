package za.co.torbeto.phoenix.common.global.crypto.enums;

/**
 * The algorithm of a stored key.
 */
public enum KeyAlgorithm {
}
