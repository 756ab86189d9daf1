package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

/**
 * The WatchList element of a LexisNexis entity.
 */
public class WatchList {
}
