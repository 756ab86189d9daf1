package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

/**
 * One Identifications element of a LexisNexis record.
 */
public class Identifications {
}
