package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

/**
 * The Entity element of LexisNexis match details.
 */
public class LNMatchDetailsEntity {
}
